package invoicestatus

import com.yandex.plus.pay.api.model.PlusPayInvoice

/** Paid, failed or cancelled: the invoice changes no more. */
internal fun PlusPayInvoice.isFinal(): Boolean = invoiceStatus == PlusPayInvoice.Status.SUCCESS ||
    invoiceStatus == PlusPayInvoice.Status.FAILED || invoiceStatus == PlusPayInvoice.Status.CANCELLED
