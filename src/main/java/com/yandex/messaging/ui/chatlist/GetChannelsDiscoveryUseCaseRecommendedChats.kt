/*
 * Turns the recommended-chats controller's callback subscription into a flow and emits everything
 * it delivers to the calling collector. The subscription is opened when collection starts and
 * stays alive until the collector cancels or the channel closes.
 */
package com.yandex.messaging.ui.chatlist

import android.os.Looper
import com.yandex.messaging.internal.authorized.UserComponent
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emitAll
import logging.ErrorLogger

internal suspend fun <T> FlowCollector<T>.emitRecommendedChats(component: UserComponent) {
    val recommendedChatsController = component.recommendedChatsController
    emitAll(callbackFlow {
        // The callback gets the producer scope, so it can send into this flow.
        val callback = ChatsChannelCallback(this)
        // The subscription has to be created on the controller's logic looper
        ErrorLogger.assertEquals(null, recommendedChatsController.logicLooper, Looper.myLooper())
        val handle = recommendedChatsController.Subscription(callback)
        // Suspends until the flow ends, then closes the handle so the controller stops calling
        // back.
        awaitClose {
            handle.close()
        }
    })
}
