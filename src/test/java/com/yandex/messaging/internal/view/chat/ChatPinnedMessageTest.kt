package com.yandex.messaging.internal.view.chat

import android.view.View
import android.widget.TextView
import com.yandex.messaging.activity.awaitTrue
import com.yandex.messaging.activity.signIn
import com.yandex.messaging.activity.timeline
import com.yandex.messaging.sdk.MessengerTestServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

/** The bar above a chat's timeline that shows the chat's pinned message, as the server's history names it. */
@RunWith(RobolectricTestRunner::class)
class ChatPinnedMessageTest {

    private val server = MessengerTestServer.server

    init { signIn(63, "63" to "Shift lead") }

    @Test
    fun pinnedMessageShowsAboveTheTimelineAndItsUnpinButtonUnpinsItAtTheServer() {
        server.addGroupChat("pinboard", "Pinboard", "63", "2")
        server.addAdmin("pinboard", "63")
        server.postMessage("pinboard", "2", "Diesel arrives at 6")
        server.postMessage("pinboard", "63", "Noted")
        server.pin("pinboard", "Diesel arrives at 6")
        val activity = timeline("pinboard")

        val text = { activity.findViewById<TextView>(R.id.pinned_message_text) }
        val unpin = { activity.findViewById<View>(R.id.unpin_button) }
        // The chat's screen comes up once the user is signed in.
        awaitTrue { text()?.isShown == true && text().text.toString() == "Diesel arrives at 6" && unpin().isShown }

        unpin().performClick()
        awaitTrue { server.pinnedText("pinboard") == null && !text().isShown }
    }
}
