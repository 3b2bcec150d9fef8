/*
 * Requests a sync for one account and limits how often that can happen for each uid. Sync
 * timestamps are kept in per-uid preference storage. Each call drops entries older than
 * PersonProfileHelper.MAX_INTERVAL, rejects the call if too many remain, and otherwise records the
 * current time before asking the sync helper to sync.
 */
package com.yandex.passport.internal.methods.performer

import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.api.exception.PassportSyncLimitExceededException
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.helper.PersonProfileHelper
import com.yandex.passport.internal.methods.PassportMethod
import com.yandex.passport.internal.report.ReportEvent
import com.yandex.passport.internal.report.UidParameter
import kotlinx.coroutines.runBlocking

internal class PerformSyncPerformer(
    private val personProfileHelper: PersonProfileHelper
) {

    /**
     * Failures are thrown rather than wrapped in a Result.
     */
    fun performMethod(method: PassportMethod.PerformSync): Unit = runBlocking {
        val uid = method.uid.value
        val now = System.currentTimeMillis()

        // Проверка лимитов
        // удаляем устаревшие записи
        val timestamps = personProfileHelper.preferenceStorage.forUid(uid).syncTimestamps
            .filter { now - it < PersonProfileHelper.MAX_INTERVAL.millis }
        // Only timestamps inside the interval count toward the limit. With ten recent entries the
        // call is reported and rejected; with nine, it proceeds and the stored list grows to ten.
        if (timestamps.size >= 10) {
            personProfileHelper.reporter.report(
                ReportEvent.PersonSettings.TOO_MANY_SYNC_REQUESTS,
                UidParameter(uid)
            )

            throw PassportSyncLimitExceededException()
        }

        // The attempt is recorded before the account lookup, so a call that then fails with
        // account-not-found still uses up one slot.
        personProfileHelper.preferenceStorage.forUid(uid).syncTimestamps = timestamps + now
        val masterAccount = personProfileHelper.accountsRetriever.retrieve().findAccount(uid)
            ?: throw PassportAccountNotFoundException(uid)
        // The found account must be a ModernAccount; any other type makes this cast throw
        // ClassCastException.
        personProfileHelper.syncHelper.requestSync((masterAccount as ModernAccount).androidAccount, true)
    }
}
