package emitter

import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.home.common.utils.flow.ColdFlow
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.model.PlusPayInvoice
import com.yandex.plus.pay.internal.feature.payment.common.Confirmation3dsStatusCallback
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import com.yandex.plus.pay.internal.feature.payment.common.InvoiceStatusWatcher
import nativepayment.NativePaymentEvent

/**
 * Hears the statuses of a card payment's invoice while it waits: each is logged, and the bank's 3-D Secure page that
 * the invoice waits on, and its end, become the payment's events.
 */
internal class PaymentEventEmitter(
    private val eventFlow: ColdFlow<NativePaymentEvent>?,
    private val paymentParams: TarifficatorPaymentParams,
    private val invoiceId: String,
    private val logger: Logger,
) : InvoiceStatusWatcher.PlusPayInvoiceStatusCallback {
    private val confirmation = Confirmation3dsStatusCallback(
        onFormUrl = { url -> eventFlow?.tryEmit(NativePaymentEvent.Show3ds(paymentParams, url)) },
        onNoFormUrl = { eventFlow?.tryEmit(NativePaymentEvent.Hide3ds(paymentParams)) },
    )

    override suspend fun onNonTerminalInvoice(invoice: PlusPayInvoice) {
        logger.debug(PayCoreLogTag.NATIVE_PAYMENT, "Invoice $invoiceId of ${paymentParams.sessionId}: ${invoice.invoiceStatus}")
        confirmation.onNonTerminalInvoice(invoice)
    }
}
