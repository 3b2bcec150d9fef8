/*
 * Creates, reads and waits on card invoices at the media billing backend. Both reads go through
 * read, which runs on the I/O dispatcher, requires success and maps the JSON to a PlusPayInvoice;
 * waitForCompletion rereads until the invoice is final or the wait times out.
 */
package invoices

import com.google.gson.JsonObject
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.api.model.PlusPayInvoice
import com.yandex.plus.pay.internal.network.ExternalMediaBillingApi
import com.yandex.plus.pay.internal.network.MediaBillingResponse
import diagnostic.SubscriptionsApiDiagnostic
import invoicestatus.isFinal
import invoicewait.InvoiceWaitBlock
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import responses.requireSuccess

/** A composite offer's card invoices at the media billing backend: made, read, and waited for until final. */
internal class InvoiceInteractor(
    private val api: ExternalMediaBillingApi,
    private val diagnostic: SubscriptionsApiDiagnostic,
    private val ioDispatcher: CoroutineDispatcher,
    private val pollIntervalMs: Long = 500L,
    private val waitTimeoutMs: Long = 10 * 60_000L,
) {
    suspend fun createInvoice(offer: PlusPayCompositeOffers.Offer, analyticsParams: PlusPayPaymentAnalyticsParams?, paymentMethodId: String): PlusPayInvoice =
        read { api.createInvoice(offer.positionId, offer.tariffOffer?.id, offer.optionOffers.map { it.id }, paymentMethodId) }

    /**
     * The requested id replaces whatever the response held; read leaves it empty when invoiceId is
     * missing.
     */
    suspend fun getInvoice(invoiceId: String): PlusPayInvoice = read { api.getInvoice(invoiceId) }.copy(id = invoiceId)

    /** Reads the invoice again (each time while [needsPolling]) until it is final; the block's listener hears each status before. */
    suspend fun waitForCompletion(invoiceId: String, needsPolling: Boolean, block: InvoiceWaitBlock): PlusPayInvoice = withTimeout(waitTimeoutMs) {
        var invoice = block.invoice
        // A do-while loop: even with needsPolling false there is one pause and one read, for
        // example 500 ms and then a single getInvoice.
        do {
            // The listener hears the invoice from before each read; the last one read is returned,
            // not passed to it.
            block.listener.onNonTerminalInvoice(invoice)
            // With the defaults there are 500 ms pauses inside a 10-minute limit; past the limit,
            // withTimeout throws TimeoutCancellationException.
            delay(pollIntervalMs)
            invoice = getInvoice(invoiceId)
        } while (needsPolling && !invoice.isFinal())
        invoice
    }

    private suspend fun read(request: () -> MediaBillingResponse<JsonObject>): PlusPayInvoice = withContext(ioDispatcher) {
        val json = requireSuccess(request()) { message, cause -> diagnostic.reportError(message, "invoice", cause) }.data
        fun string(name: String) = json[name]?.takeUnless { it.isJsonNull }?.asString
        // A status that names no entry, or is missing, gives UNKNOWN; the optional parts exist
        // only when their field is present and not JSON null.
        PlusPayInvoice(
            id = string("invoiceId").orEmpty(),
            invoiceStatus = PlusPayInvoice.Status.entries.firstOrNull { it.name == string("status") } ?: PlusPayInvoice.Status.UNKNOWN,
            errorCode = string("statusCode"),
            payment = string("description")?.let(PlusPayInvoice::Payment),
            duplicationInfo = string("originalInvoiceId")?.let(PlusPayInvoice::DuplicationInfo),
            trust3dsInfo = string("formUrl")?.let(PlusPayInvoice::Trust3dsInfo),
        )
    }
}
