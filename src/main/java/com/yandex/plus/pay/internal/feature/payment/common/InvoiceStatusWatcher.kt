package com.yandex.plus.pay.internal.feature.payment.common

import com.yandex.plus.pay.api.model.PlusPayInvoice

/** Watches an invoice until it is final. */
internal interface InvoiceStatusWatcher {
    /** Told each status of the invoice before the final one. */
    fun interface PlusPayInvoiceStatusCallback {
        suspend fun onNonTerminalInvoice(invoice: PlusPayInvoice)
    }
}
