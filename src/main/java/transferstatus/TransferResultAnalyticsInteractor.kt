/*
 * Turns a transfer's status into the result screen's text and into analytics events. The
 * interactor reports the payment's start, and each new status that a flow of result states
 * reaches. reportTransferResult maps a settled status to the result and error that the reporter
 * records.
 */
package transferstatus

import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.analytics.AppAnalyticsReporter.TransferPaymentResultError
import com.yandex.bank.core.analytics.AppAnalyticsReporter.TransferPaymentResultResult
import com.yandex.bank.core.transfer.utils.domain.entities.TransferStatus
import com.yandex.bank.core.transfer.utils.domain.entities.TransferType
import com.yandex.bank.core.utils.text.Text
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import resultstate.TransferResultState
import ru.yandex.mobile.gasstations.R

/** What a status says on the result screen and to a screen reader. */
internal fun TransferStatus.toText(): Text = Text.Resource(
    when (this) {
        TransferStatus.SUCCESS -> R.string.bank_sdk_transfer_result_success
        TransferStatus.PROCESSING -> R.string.bank_sdk_transfer_result_processing
        TransferStatus.TIMEOUT -> R.string.bank_sdk_transfer_result_timeout
        TransferStatus.FAILED -> R.string.bank_sdk_transfer_result_failed
        TransferStatus.ERROR -> R.string.bank_sdk_transfer_result_error
    }
)

/** The result screen's events: the payment started, each status it passes and the result it comes to. */
internal class TransferResultAnalyticsInteractor(val analyticsReporter: AppAnalyticsReporter) {

    // Uses the same event name as reportTransferInitiated, but is keyed by the receiving bank and
    // has no transfer type. The error key is added only when error is non-null, because
    // listOfNotNull drops its null pair.
    fun reportTransferPaymentInitiated(receivingBankId: String, method: AppAnalyticsReporter.TransferPaymentInitiatedChosenMethod, error: String?) =
        analyticsReporter.eventReporter.reportEvent(
            "transfer.payment.initiated",
            listOfNotNull("chosen_method" to method.originalValue, "receiving_bank_id" to receivingBankId, error?.let { "error" to it }).toMap()
        )

    // Suspends until the flow completes. distinctUntilChanged skips repeats in a row, so SUCCESS,
    // SUCCESS, then FAILED sends two events.
    suspend fun observeStates(states: Flow<TransferResultState>) = states.map { it.status }.distinctUntilChanged().collect {
        // The status is sent as its enum name in lower case, so TIMEOUT goes as "timeout".
        analyticsReporter.eventReporter.reportEvent("transfer.result.status", mapOf("status" to it.name.lowercase()))
    }
}

/** A settled status of a transfer of [type] as the payment's result; one still processing is none yet. */
internal fun AppAnalyticsReporter.reportTransferResult(
    status: TransferStatus,
    type: TransferType,
    sendingAccount: String?,
    receivingAccount: String?,
    receivingPhone: String?,
    receivingBankId: String?,
    chosenMethod: AppAnalyticsReporter.TransferPaymentResultChosenMethod,
) {
    val (result, error) = when (status) {
        // PROCESSING returns before any report, so only a settled status produces a result event.
        TransferStatus.PROCESSING -> return
        TransferStatus.SUCCESS -> TransferPaymentResultResult.OK to null
        TransferStatus.TIMEOUT -> TransferPaymentResultResult.TIMEOUT to null
        // FAILED counts as a product error and ERROR as a server error; both report the ERROR
        // result.
        TransferStatus.FAILED -> TransferPaymentResultResult.ERROR to TransferPaymentResultError.PRODUCT_ERROR
        TransferStatus.ERROR -> TransferPaymentResultResult.ERROR to TransferPaymentResultError.SERVER_ERROR
    }
    reportTransferPaymentResult(result, error, sendingAccount, receivingAccount, receivingPhone, receivingBankId, chosenMethod)
}
