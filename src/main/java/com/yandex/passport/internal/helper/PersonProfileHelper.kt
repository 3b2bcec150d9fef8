package com.yandex.passport.internal.helper

import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.report.reporters.ReporterBase
import com.yandex.passport.internal.storage.PreferenceStorage
import time.TimeSpan

/** What the calls on an account's profile share: the device's accounts, their sync times and their sync. */
internal class PersonProfileHelper(
    val preferenceStorage: PreferenceStorage,
    val reporter: ReporterBase,
    val accountsRetriever: AccountsRetriever,
    val syncHelper: SyncHelper,
) {
    companion object {
        /** The span in which an account may be synced on request at most ten times. */
        val MAX_INTERVAL = TimeSpan(hours = 1)
    }
}
