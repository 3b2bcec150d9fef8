package invoicewait

import com.yandex.plus.pay.api.model.PlusPayInvoice
import com.yandex.plus.pay.internal.feature.payment.common.InvoiceStatusWatcher

/** What a wait for an invoice is told: the payment it runs for, the invoice it starts from and who hears its statuses. */
internal class InvoiceWaitBlock(
    val currentScope: Any,
    val invoice: PlusPayInvoice,
    val listener: InvoiceStatusWatcher.PlusPayInvoiceStatusCallback,
)
