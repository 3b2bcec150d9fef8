package com.yandex.messaging.chat

import account.Uid
import androidx.core.os.bundleOf
import chatinfo.ChatInfoUseCase
import com.yandex.messaging.ChatRequestFactory
import com.yandex.messaging.activity.MessengerActivity
import com.yandex.messaging.activity.awaitTexts
import com.yandex.messaging.activity.returnIntent
import com.yandex.messaging.auth.AuthEnvironment
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.authorized.chat.ChatScopeBridge
import com.yandex.messaging.sdk.MessengerSdk
import com.yandex.messaging.sdk.MessengerTestServer
import com.yandex.messaging.sdk.SdkComponentHolder
import com.yandex.messaging.ui.timeline.ChatTimelineFragment
import d6.ViewCreator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The deletion that a message's menu asks for, where the server refuses it or the cache no longer holds the message. */
@RunWith(RobolectricTestRunner::class)
class DeleteMessageUseCaseTest {

    private val server = MessengerTestServer.server
    private val context = RuntimeEnvironment.getApplication()

    // Signed in as a cashier, so that these chats stay out of the other tests' chat lists.
    init {
        server.addUser("47", "Cashier")
        MessengerSdk(context).onAccountChanged(Uid(AuthEnvironment.Production, 47))
    }

    @Test
    fun refusedDeletionKeepsTheMessageAndOneTheCacheNoLongerHoldsNeedsNoCall() {
        server.addGroupChat("till", "Till chat", "47", "2")
        server.postMessage("till", "2", "Till 1 closed")
        Robolectric.buildActivity(
            MessengerActivity::class.java,
            returnIntent(ViewCreator.createScreen(ChatTimelineFragment::class, bundleOf(ChatTimelineFragment.KEY_CHAT_ID to "till"))),
        ).setup().get().awaitTexts { "Till 1 closed" in it }

        val profile = SdkComponentHolder.get(context).profiles().defaultProfile()
        val database = profile.cacheStorage().database
        val cached = {
            runBlocking(Dispatchers.IO) { database.messagesDao().getMessages(database.getChatInternalId("till")).map { it.messageHistoryId } }
        }
        val timestamp = cached().single()
        val deleteMessage = DeleteMessageUseCase(
            ChatScopeBridge(ChatInfoUseCase(profile), profile), ChatRequestFactory.existingChat("till"), profile.dispatchers(),
        )

        // Not the author and no admin: the server refuses, and the cache keeps the message.
        assertFalse(runBlocking { deleteMessage.execute(ServerMessageRef("till", timestamp)) })
        assertEquals(listOf(timestamp), cached())
        // Nothing of the chat's is at that place any more: done without asking the server (which would refuse).
        assertTrue(runBlocking { deleteMessage.execute(ServerMessageRef("till", timestamp + 1)) })
    }
}
