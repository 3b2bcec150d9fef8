/*
 * Sends view count requests for messages in one chat to the ReducedMessageRefresher of that chat's
 * component, which it gets through ChatScopeBridge. Each public method launches a coroutine and
 * returns at once. Each coroutine looks up the refresher again with getRefresher.
 */
package com.yandex.messaging.internal.view.timeline

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.authorized.chat.ChatScopeBridge
import com.yandex.messaging.internal.authorized.chat.refresher.ReducedMessageRefresher
import com.yandex.messaging.internal.entities.ChatNamespaces
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MessageViewsRefresher(
    private val chatRequest: ChatRequest,
    private val chatScopeBridge: ChatScopeBridge,
) {

    /**
     * MainScope runs on the main dispatcher with a SupervisorJob, so one failed request does not
     * cancel the others.
     */
    private val scope = MainScope()

    fun requestMessageViews(timestamp: Long) {
        scope.launch {
            getRefresher().requestMessageViews(timestamp)
        }
    }

    fun requestForwardViews(
        forwardOriginalChatId: String?,
        forwardTimestamp: Long,
        originalTimestamp: Long,
    ) {
        scope.launch {
            doRequestForwardViews(
                forwardOriginalChatId = forwardOriginalChatId,
                forwardTimestamp = forwardTimestamp,
                originalTimestamp = originalTimestamp,
            )
        }
    }

    private suspend fun doRequestForwardViews(
        forwardOriginalChatId: String?,
        forwardTimestamp: Long,
        originalTimestamp: Long,
    ) {
        // A null chat id, or an id for which ChatNamespaces.hasNamespace is false, sends no
        // request.
        if (forwardOriginalChatId == null || !ChatNamespaces.hasNamespace(forwardOriginalChatId)) {
            return
        }
        getRefresher().requestForwardViews(forwardOriginalChatId, forwardTimestamp, originalTimestamp)
    }

    fun cancelRequests() {
        scope.launch {
            val refresher = getRefresher()
            refresher.jobs.forEach {
                // All tracked jobs are cancelled first. Then the job list, pending requests and
                // request queue are cleared.
                it.cancel(null)
            }
            refresher.jobs.clear()
            refresher.pendingRequests.clear()
            refresher.requestQueue.clear()
        }
    }

    private suspend fun getRefresher(): ReducedMessageRefresher {
        return chatScopeBridge.chatComponent(chatRequest).reducedMessageRefresher
    }

}
