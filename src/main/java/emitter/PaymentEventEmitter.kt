package emitter

import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.home.common.utils.flow.ColdFlow
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.model.PlusPayInvoice
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import dv0.InvoiceStatusWatcher
import nativepayment.NativePaymentEvent

/** Hears the statuses of a card payment's invoice while it waits: each is logged for the payment's events. */
internal class PaymentEventEmitter(
    private val eventFlow: ColdFlow<NativePaymentEvent>?,
    private val paymentParams: TarifficatorPaymentParams,
    private val invoiceId: String,
    private val logger: Logger,
) : InvoiceStatusWatcher.PlusPayInvoiceStatusCallback {
    override suspend fun onNonTerminalInvoice(invoice: PlusPayInvoice) {
        logger.debug(PayCoreLogTag.NATIVE_PAYMENT, "Invoice $invoiceId of ${paymentParams.sessionId}: ${invoice.invoiceStatus}")
    }
}
