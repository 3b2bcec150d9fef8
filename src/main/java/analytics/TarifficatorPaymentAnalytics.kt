package analytics

import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.internal.common.PayUIScreenLogTag

/** The payment screen's 3-D Secure page opened and closed, by the payment's type. */
internal interface TarifficatorPaymentAnalytics {
    fun reportConfirmationOpened(paymentType: PlusPayPaymentType)
    fun reportConfirmationClosed(paymentType: PlusPayPaymentType)
}

/** Reports the 3-D Secure page's events to the pay UI's log. */
internal class LoggedTarifficatorPaymentAnalytics(private val logger: Logger) : TarifficatorPaymentAnalytics {
    override fun reportConfirmationOpened(paymentType: PlusPayPaymentType) =
        logger.info(PayUIScreenLogTag.PAYMENT_SCREEN, "3ds page opened for $paymentType")

    override fun reportConfirmationClosed(paymentType: PlusPayPaymentType) =
        logger.info(PayUIScreenLogTag.PAYMENT_SCREEN, "3ds page closed for $paymentType")
}
