/*
 * Deletes a master account on the IO dispatcher. It reports the deletion, clears local database
 * rows for the account, then suspends until AccountsUpdater finishes removing it, with the whole
 * run wrapped in a Result.
 */
package com.yandex.passport.internal.usecase

import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.core.accounts.AccountsUpdater
import com.yandex.passport.internal.database.DatabaseHelper
import com.yandex.passport.internal.report.reporters.RevokePlace
import domain.SuspendUseCase
import kotlinx.coroutines.suspendCancellableCoroutine

class DeleteAccountUseCase(
    coroutineDispatchers: CoroutineDispatchers,
    private val accountsUpdater: AccountsUpdater,
    private val eventReporter: EventReporter,
    private val databaseHelper: DatabaseHelper,
) : SuspendUseCase<MasterAccount, Unit>(coroutineDispatchers.io) {

    override suspend fun run(account: MasterAccount): Result<Unit> = runCatching {
        // The event is reported before removal starts, so it is sent even if the removal later
        // fails.
        eventReporter.reportAccountDeleted(account)

        // Suspends until DeleteAccountCallback resumes the continuation. If removal fails, the
        // continuation resumes with that exception, which runCatching returns as a failed Result.
        suspendCancellableCoroutine { continuation ->
            if (account.isHidden) {
                // Hidden accounts are cleared through deleteUid using the uid value.
                databaseHelper.deleteUid(account.uid.value)
            } else {
                val avatarUrl = account.avatarUrl
                val writableDatabase = databaseHelper.database.writableDatabase()
                writableDatabase.delete("children", "parent_name  = ?", arrayOf(avatarUrl))
            }
            accountsUpdater.removeAccount(
                account,
                DeleteAccountCallback(continuation),
                true,
                RevokePlace.DELETE_ACCOUNT_USE_CASE,
            )
        }
    }
}
