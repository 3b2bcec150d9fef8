/*
 * Reports two events of the other-bank list: a selection with its list position and bank title,
 * and a failed load with its message, which may be null.
 */
package banksanalytics

import com.yandex.bank.core.analytics.AppAnalyticsReporter

/** Reports what happens on the list of all banks. */
class BanksAnalyticsInteractor(val analyticsReporter: AppAnalyticsReporter) {
    fun onSelected(position: Int, bankTitle: String) =
        analyticsReporter.eventReporter.reportEvent("transfer.phone.other_bank.selected", mapOf("position" to position, "bank" to bankTitle))

    fun reportError(message: String?) =
        analyticsReporter.reportTransferPhoneOtherBankLoaded(AppAnalyticsReporter.TransferPhoneOtherBankLoadedResult.ERROR, message)
}
