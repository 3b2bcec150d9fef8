package com.yandex.passport.internal.helper

import android.accounts.Account
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.usecase.FetchAndSaveMasterAccountUseCase
import com.yandex.passport.internal.usecase.FetchMasterAccountUseCase

/** Syncs a device account with the backend: its user info fetched again with its master token, and kept. */
internal class SyncHelper(
    private val accountsRetriever: AccountsRetriever,
    private val fetchAndSaveMasterAccountUseCase: FetchAndSaveMasterAccountUseCase,
) {
    /** Syncs the account kept as the system account [account] now; every request here is carried out at once, [force]d or not. */
    suspend fun requestSync(account: Account, @Suppress("UNUSED_PARAMETER") force: Boolean) {
        val masterAccount = accountsRetriever.retrieve().accounts.firstOrNull { it.androidAccount == account } ?: return
        fetchAndSaveMasterAccountUseCase.execute(
            FetchMasterAccountUseCase.Params(
                masterAccount.uid.environment, masterAccount.masterToken, null, AnalyticsFromValue("sync", null), masterAccount.uid,
            ),
        ).getOrThrow()
    }
}
