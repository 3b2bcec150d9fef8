/*
 * Turns non-terminal invoice updates into 3DS form callbacks. An update that waits for 3DS or a
 * notification and has a form URL sets formShown and passes the URL on; once a form has been
 * shown, any other update calls onNoFormUrl.
 */
package com.yandex.plus.pay.internal.feature.payment.common

import com.yandex.plus.pay.api.model.PlusPayInvoice
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Invokes [onFormUrl] for available invoice, [onNoFormUrl] for show termination decide actions
 * Invokes thread safe one by one.
 */
internal class Confirmation3dsStatusCallback(
    private val onFormUrl: suspend (formUrl: String) -> Unit,
    private val onNoFormUrl: suspend () -> Unit,
) : InvoiceStatusWatcher.PlusPayInvoiceStatusCallback {

    private val mutex = Mutex()

    @Volatile
    var formShown = false

    override suspend fun onNonTerminalInvoice(invoice: PlusPayInvoice) {
        // The mutex serializes updates, so the callbacks never overlap and formShown changes in
        // the order updates arrive.
        mutex.withLock {
            val isWaitingFor3ds = invoice.invoiceStatus == PlusPayInvoice.Status.WAIT_FOR_3DS ||
                invoice.invoiceStatus == PlusPayInvoice.Status.WAIT_FOR_NOTIFICATION

            val formUrl = invoice.trust3dsInfo?.formUrl

            when {
                formUrl != null && isWaitingFor3ds -> {
                    formShown = true
                    onFormUrl(formUrl)
                }
                // Until a form has been shown, updates without a usable URL are ignored.
                formShown -> onNoFormUrl()
            }
        }
    }
}
