/*
 * Routes a composite offer's payment milestones. Start and invoice success go to InternalAnalytics
 * under the offer's positionId and the session UUID as text, while payment success goes only to
 * the log. TarifficatorDiagnostic logs unexpected invoice statuses as warnings.
 */
package analytics

import com.yandex.plus.core.analytics.logging.LogTag
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import java.util.UUID

/** A composite offer's payment steps for the pay SDK's analytics. */
internal class TarifficatorAnalytics(private val analytics: InternalAnalytics, private val logger: Logger) {
    /**
     * InternalAnalytics gives reportPaymentStarted and reportPaymentSuccess empty bodies by
     * default, so this reports nothing unless the implementation overrides them.
     */
    fun trackPaymentStart(offer: PlusPayCompositeOffers.Offer, sessionUUID: UUID) = analytics.reportPaymentStarted(offer.positionId, sessionUUID.toString())

    /**
     * A null analyticsParams leaves the line ending in "from " with nothing after it.
     */
    fun trackPaymentSuccess(offer: PlusPayCompositeOffers.Offer, analyticsParams: PlusPayPaymentAnalyticsParams?) =
        logger.log(LogTag.Pay.ANALYTICS, "Paid ${offer.positionId} from ${analyticsParams?.toString().orEmpty()}")

    fun trackInvoiceSuccess(offer: PlusPayCompositeOffers.Offer, invoiceId: String, sessionId: UUID) =
        analytics.reportPaymentSuccess(offer.positionId, invoiceId, sessionId.toString())
}

/** Invoice statuses a payment did not expect. */
internal class TarifficatorDiagnostic(private val logger: Logger) {
    fun logStatus(status: String) = logger.warning(LogTag.Pay.ANALYTICS, "Unexpected invoice status $status")
}
