/*
 * Sends two analytics events through the reporter's event reporter. Each event carries one string
 * attribute in an ordered map: either the text of the widget that was shown, or the subtitles of
 * the given accounts.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm.domain

import android.content.Context
import bottomsheet.BottomSheetAccountItem
import com.yandex.bank.core.analytics.AppAnalyticsReporter

class Me2MeDebitAnalyticsInteractor(
    private val reporter: AppAnalyticsReporter,
    private val context: Context
) {

    fun trackWidgetShown(text: String) {
        reporter.eventReporter.reportEvent(
            "me2me_pull_debit.widget.shown",
            linkedMapOf<String, Any>("text" to text)
        )
    }

    /**
     * Subtitles are joined one per line, and a null subtitle becomes an empty line. For example,
     * "A", null and "B" give "A\n\nB", and an empty list sends an empty string.
     */
    fun agreementsClick(accounts: List<BottomSheetAccountItem>) {
        reporter.eventReporter.reportEvent(
            "me2me_pull_debit.agreements.click",
            linkedMapOf<String, Any>("accounts" to accounts.joinToString(separator = "\n", transform = { it.subtitle.orEmpty() }))
        )
    }
}
