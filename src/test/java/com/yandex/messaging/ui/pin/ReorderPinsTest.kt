/*
 * Checks the pin-reorder screen shown over the chat list. Two chats are pinned by writing them
 * straight into the profile's cache database. A drag is handed to the list's item touch helper,
 * and the saved order is then read from the chat list's rows, from the server's "pinned_chats"
 * bucket and from the cache. start() writes the pins, so it must run before the order is read. The
 * back test checks that leaving without saving keeps the order that start() wrote.
 */
package com.yandex.messaging.ui.pin

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.yandex.messaging.activity.MessengerActivity
import com.yandex.messaging.activity.awaitTexts
import com.yandex.messaging.activity.openMessenger
import com.yandex.messaging.activity.screen
import com.yandex.messaging.activity.signIn
import com.yandex.messaging.sdk.MessengerTestServer
import com.yandex.messaging.sdk.SdkComponentHolder
import com.yandex.messaging.ui.chatlist.ChatListFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class ReorderPinsTest {

    private val server = MessengerTestServer.server
    /**
     * signIn runs inside this initializer, so the default profile is fetched only after user 1 is
     * signed in.
     */
    private val profile = run {
        signIn(1)
        SdkComponentHolder.get(RuntimeEnvironment.getApplication()).profiles().defaultProfile()
    }

    /** The chat list with the reorder screen over it, two chats pinned: Alpha, then Beta. */
    private fun start(): MessengerActivity {
        // Each chat gets a message from member 2, so its chat list row reads "name\nname news",
        // the form the later assertions match.
        for ((chatId, name) in listOf("pin-alpha" to "Alpha", "pin-beta" to "Beta")) {
            server.addGroupChat(chatId, name, "1", "2")
            server.postMessage(chatId, "2", "$name news")
        }
        // runBlocking waits on the IO dispatcher, so the order Alpha, Beta is already in the cache
        // when the screens open.
        runBlocking(Dispatchers.IO) {
            profile.cacheStorage().database.transaction { it.pinnedChatsDao().setPinnedChats(listOf("pin-alpha", "pin-beta")) }
        }
        // The reorder screen is opened above the chat list, so leaving it returns to the chat list
        // rows that the save test reads.
        return openMessenger(screen(ChatListFragment::class), screen(ReorderPinsFragment::class)).apply {
            awaitTexts { it.containsAll(listOf("Alpha", "Beta")) }
        }
    }

    /**
     * Blocks on the IO dispatcher and returns the cached pinned chat ids in their stored order.
     */
    private fun MessengerActivity.pinnedOrder() = runBlocking(Dispatchers.IO) {
        profile.cacheStorage().database.pinnedChatsDao().getPinnedChats().map { it.chatId }
    }

    @Test
    fun draggedOrderIsSavedOnTheServerAndTheChatListShowsIt() {
        val activity = start()
        val list = activity.findViewById<RecyclerView>(R.id.reorder_pins_recycler_view)
        assertEquals(listOf("Alpha", "Beta"), activity.awaitTexts { "Alpha" in it }.filter { it == "Alpha" || it == "Beta" })

        // A drag of the first row onto the second, as the list's touch helper reports it.
        val helper = (0 until list.itemDecorationCount).map(list::getItemDecorationAt).filterIsInstance<ItemTouchHelper>().single()
        // ItemTouchHelper keeps its callback in the private field mCallback. Reflection reads it
        // so the move can be reported directly, without simulated touch events.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        // A move from adapter position 0 to 1 stands for dragging Alpha onto Beta, which should
        // leave the order Beta, Alpha.
        callback.onMoved(list, list.findViewHolderForAdapterPosition(0)!!, 0, list.findViewHolderForAdapterPosition(1)!!, 1, 0, 0)
        activity.findViewById<View>(R.id.reorder_pins_btn).performClick()

        // Waits until the screen has closed (no "Save order" text) and the chat list shows Beta's
        // row.
        activity.awaitTexts { "Beta\nBeta news" in it && "Save order" !in it }.let { shown ->
            val rows = shown.filter { it.startsWith("Alpha\n") || it.startsWith("Beta\n") }
            assertEquals(listOf("Beta\nBeta news", "Alpha\nAlpha news"), rows)
        }
        // The server keeps user 1's pins as a JSON array under "chats", and it now holds the
        // dragged order.
        assertEquals(listOf("pin-beta", "pin-alpha"), server.bucketValue("1", "pinned_chats")!!.getAsJsonArray("chats").map { it.asString })
        assertEquals(listOf("pin-beta", "pin-alpha"), activity.pinnedOrder())
    }

    @Test
    fun backLeavesWithoutSaving() {
        val activity = start()
        activity.findViewById<View>(R.id.btn_back).performClick()
        activity.awaitTexts { "Alpha\nAlpha news" in it }
        // Nothing was saved, so the cache still holds the order that start() wrote.
        assertEquals(listOf("pin-alpha", "pin-beta"), activity.pinnedOrder())
    }
}
