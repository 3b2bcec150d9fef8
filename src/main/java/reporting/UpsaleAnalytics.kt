/*
 * Declares the upsale screen's opening event and a logger-backed implementation that also serves
 * TarifficatorUpsaleAnalytics. Each open, show and close is written as an info line under the
 * UPSALE tag, and nothing else is sent.
 */
package reporting

import analytics.TarifficatorUpsaleAnalytics
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.model.PlusPayCompositeUpsale
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import java.util.UUID

/** The upsale screen's opening: the paid offer's payment and the upsale offered over it. */
internal interface UpsaleAnalytics {
    /**
     * params describe the offer just paid for, successParams how it was paid, upsaleDetails the
     * upsale offered, and paymentTraceId ties the entries together.
     */
    fun onOpen(params: TarifficatorPaymentParams, paymentTraceId: UUID, successParams: PlusPayPaymentType, upsaleDetails: PlusPayCompositeUpsale)
}

/** Reports the upsale screen's events to the pay UI's log. */
internal class LoggedUpsaleAnalytics(private val logger: Logger) : UpsaleAnalytics, TarifficatorUpsaleAnalytics {
    /**
     * Names both offers by position id, so a log line links the upsale to the purchase before it.
     */
    override fun onOpen(params: TarifficatorPaymentParams, paymentTraceId: UUID, successParams: PlusPayPaymentType, upsaleDetails: PlusPayCompositeUpsale) =
        logger.info(PayUILogTag.UPSALE, "Upsale ${upsaleDetails.offer.positionId} opened after ${params.offer.positionId} paid by $successParams ($paymentTraceId)")

    /**
     * Show and close entries carry only the session id.
     */
    override fun onShown(sessionId: UUID) = logger.info(PayUILogTag.UPSALE, "Upsale screen shown ($sessionId)")

    override fun onClose(sessionId: UUID) = logger.info(PayUILogTag.UPSALE, "Upsale screen closed ($sessionId)")
}
