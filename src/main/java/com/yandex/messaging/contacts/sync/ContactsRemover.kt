/*
 * Clears the user's contacts on the server and in the local database. purgeContacts moves to the
 * IO dispatcher and suspends until the purge request's callback resumes it with true or false. It
 * then deletes contacts and users-to-talk rows and marks local contacts dirty in one transaction,
 * and finally tells the sync controller that the purge happened. The local cleanup and the
 * notification run whether the server call succeeds or fails. The Boolean returned reports only
 * the server outcome.
 */
package com.yandex.messaging.contacts.sync

import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.internal.net.Error
import com.yandex.messaging.internal.net.PurgeContactsRequest
import com.yandex.messaging.internal.storage.AppDatabase
import coroutines.DispatcherProvider
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import logging.Logs
import kotlin.coroutines.resume

class ContactsRemover(
    private val apiCalls: AuthorizedApiCalls,
    private val dispatchers: DispatcherProvider,
    private val syncContactController: SyncContactController,
    private val appDatabase: AppDatabase
) {

    suspend fun purgeContacts(): Boolean {
        return withContext(dispatchers.io) {
            // Turns the callback-based executor into a suspend call; cancelling the coroutine
            // cancels the in-flight request through invokeOnCancellation.
            val purgeResult = suspendCancellableCoroutine<Boolean> { continuation ->
                val call = apiCalls.executor.execute(
                    PurgeContactsRequest(apiCalls, PurgeCallback(continuation))
                )
                continuation.invokeOnCancellation { call.cancel() }
            }
            // All three table changes share one transaction, so either every one of them is
            // applied or none is.
            appDatabase.runInTransaction {
                val contactsDeleted = contactsDao().deleteAll()
                if (Logs.isEnabled()) {
                    Logs.debug(
                        TAG,
                        "Contacts deleted: $contactsDeleted."
                    )
                }
                val userTokensDeleted = usersToTalkDao().deleteAll()
                if (Logs.isEnabled()) {
                    Logs.debug(
                        TAG,
                        "UsersToTalk deleted: $userTokensDeleted."
                    )
                }
                val localContactsMarkedDirty = localContactDao().markAllDirty()
                if (Logs.isEnabled()) {
                    Logs.debug(
                        TAG,
                        "Local contacts marked dirty: $localContactsMarkedDirty."
                    )
                }
            }
            syncContactController.onContactsPurged()
            purgeResult
        }
    }

    /**
     * Maps the request outcome onto the continuation: any result resumes it with true, any failure
     * with false. The isActive checks skip resuming once the continuation is no longer active.
     */
    class PurgeCallback(private val continuation: CancellableContinuation<Boolean>) :
        AuthorizedApiCalls.ResultListener<Any, Error> {

        override fun onResult(data: Any) {
            if (continuation.isActive) {
                continuation.resume(true)
            }
        }

        override fun onFailure(error: Error) {
            if (continuation.isActive) {
                continuation.resume(false)
            }
        }
    }

    companion object {
        private const val TAG = "Sync:Contacts:Upload:ContactsRemover"
    }
}
