package com.yandex.messaging.ui.sharing

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.yandex.messaging.activity.awaitTexts
import com.yandex.messaging.activity.chatList
import com.yandex.messaging.activity.component
import com.yandex.messaging.activity.mediaBrowser
import com.yandex.messaging.activity.signIn
import com.yandex.messaging.activity.tab
import com.yandex.messaging.ui.chatinfo.mediabrowser.MediaBrowserFragment
import com.yandex.messaging.ui.timeline.ChatTimelineFragment
import com.yandex.messaging.sdk.MessengerTestServer
import org.junit.Assert.assertEquals
import org.junit.Test
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ru.yandex.mobile.gasstations.R

/** The sharing screen that the media browser's links forward through: it lists the cached chats, and the one picked opens with the link. */
@RunWith(RobolectricTestRunner::class)
class SharingTest {

    private val server = MessengerTestServer.server

    init { signIn(96, "96" to "Tanker driver", "97" to "Station keeper") }

    private fun View.find(text: String): TextView? = when (this) {
        is TextView -> takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    @Test
    fun aForwardedLinkIsSentToTheChatPickedFromTheCachedList() {
        val link = "https://fuel.example/prices"
        server.addGroupChat("96_97", "", "96", "97")
        server.postMessage("96_97", "97", "Prices $link")
        server.addGroupChat("night-96", "Night delivery", "96", "2")
        server.postMessage("night-96", "2", "Shift report")

        // The chat list keeps the user's chats in the cache.
        chatList().awaitTexts { texts -> texts.any { "Night delivery" in it } }

        // The links tab of the private chat with the station keeper forwards the link.
        val activity = mediaBrowser("97")
        activity.tab("Links")
        activity.awaitTexts { link in it }
        activity.findViewById<View>(R.id.link_item_menu).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)

        // The sharing screen lists the cached chats; the picked one opens in its place with the link waiting in it to be sent.
        // Other test classes' chats share the cache, so the list is scrolled until the row is in view.
        activity.awaitTexts { "Share" in it }
        val list = activity.findViewById<RecyclerView>(R.id.sharing_list)
        var found: View? = null
        for (attempt in 0 until 300) {
            found = list.find("Night delivery") ?: run {
                list.adapter?.itemCount?.let { list.scrollToPosition(attempt % maxOf(it, 1)) }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
                null
            }
            if (found != null) break
        }
        var row: View = checkNotNull(found)
        while (!row.isClickable) row = row.parent as View
        row.performClick()
        activity.awaitTexts { texts -> activity.findViewById<View>(R.id.chat_timeline_recycler) != null && texts.any { link in it } }
        for (attempt in 0 until 300) {
            if (server.texts("night-96").last() == link) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(listOf("Shift report", link), server.texts("night-96"))
        assertEquals(ChatTimelineFragment::class.java.name, activity.component().navigator.backStack().last().className)
        assertEquals(MediaBrowserFragment::class.java.name, activity.component().navigator.backStack().dropLast(1).last().className)
    }
}
