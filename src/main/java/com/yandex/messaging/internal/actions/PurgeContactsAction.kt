/*
 * Purges contacts through the authorized component's remover in a main-scope coroutine. It then
 * switches to the starting thread's looper, or runs unconfined when there is none, calls
 * notifyPurged and reports the remover's result to the callback. Cancelling while the coroutine is
 * active reports false instead.
 */
package com.yandex.messaging.internal.actions

import android.os.Handler
import android.os.Looper
import chatactions.Action
import com.yandex.messaging.contacts.sync.ContactsRemover
import com.yandex.messaging.internal.authorized.AuthorizedComponent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PurgeContactsAction(
    private val callback: (Boolean) -> Unit
) : Action() {
    private lateinit var remover: ContactsRemover
    private var job: Job? = null
    private val scope = MainScope()

    /**
     * The callback gets false only if the job is still active, so a purge that already finished is
     * not reported twice.
     */
    override fun cancel() {
        super.cancel()
        job?.apply {
            if (isActive) {
                cancel()
                callback(false)
            }
        }
        job = null
    }

    override fun start(component: AuthorizedComponent) {
        // Captured before launching, because the coroutine itself runs on the main dispatcher, not
        // on the caller's thread.
        val callbackContext: CoroutineDispatcher =
            Looper.myLooper()?.let { Handler(it).asCoroutineDispatcher() } ?: Dispatchers.Unconfined
        remover = component.contactsRemover
        job = scope.launch {
            val result = remover.purgeContacts()
            withContext(callbackContext) {
                notifyPurged()
            }
            // Invoked after withContext returns, so it runs in the main scope rather than in
            // callbackContext.
            callback.invoke(result)
            job = null
        }
    }
}
