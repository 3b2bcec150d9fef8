package com.yandex.messaging.domain.chatlist

import account.Uid
import android.os.Looper
import chatitems.ChatListItem
import com.yandex.messaging.auth.AuthEnvironment
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.sdk.MessengerSdk
import com.yandex.messaging.sdk.MessengerTestServer
import com.yandex.messaging.sdk.SdkComponentHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GetChatListUseCaseTest {

    private fun Profile.pin(vararg chatIds: String) = runBlocking(Dispatchers.IO) {
        cacheStorage().database.transaction { it.pinnedChatsDao().setPinnedChats(chatIds.toList()) }
    }

    @Test
    fun serverChatsComePinnedFirstInTheirOrderThenTheLatestAndFollowEachNewOrder() {
        val server = MessengerTestServer.server
        for ((chatId, text) in listOf("pins-a" to "first", "pins-b" to "second", "pins-c" to "third")) {
            server.addGroupChat(chatId, chatId.uppercase(), "1", "2")
            server.postMessage(chatId, "2", text)
            // The server stamps messages by the millisecond: each of these comes later.
            Thread.sleep(2)
        }
        server.addGroupChat("pins-others", "Not a member's", "2")
        val context = RuntimeEnvironment.getApplication()
        MessengerSdk(context).onAccountChanged(Uid(AuthEnvironment.Production, 1))
        val profile = SdkComponentHolder.get(context).profiles().defaultProfile()

        val latest = AtomicReference<List<ChatListItem>>(emptyList())
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            GetChatListUseCase(profile)(GetChatListUseCase.Filters(false)).collect { list -> latest.set(list.filter { it.id.startsWith("pins-") }) }
        }
        fun shown(vararg chatIds: String): List<ChatListItem> {
            for (attempt in 0 until 500) {
                shadowOf(Looper.getMainLooper()).idle()
                latest.get().takeIf { list -> list.map { it.id } == chatIds.toList() }?.let { return it }
                Thread.sleep(20)
            }
            throw AssertionError("shown: ${latest.get()}")
        }

        // None pinned: the latest message first, each chat with its name and last message.
        assertEquals(ChatListItem("pins-c", "PINS-C", "third", false), shown("pins-c", "pins-b", "pins-a")[0])
        profile.pin("pins-a", "pins-b")
        assertEquals(listOf(true, true, false), shown("pins-a", "pins-b", "pins-c").map { it.isPinned })
        // Reordered pins replace the old order; an unpinned chat goes back to its place.
        profile.pin("pins-b", "pins-a")
        shown("pins-b", "pins-a", "pins-c")
        profile.pin("pins-a")
        shown("pins-a", "pins-c", "pins-b")
        scope.cancel()
    }
}
