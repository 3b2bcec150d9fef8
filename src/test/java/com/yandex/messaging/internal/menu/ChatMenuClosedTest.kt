/*
 * Checks that cancelling a chat's long-tap menu in the chat list logs a "chat menu closed" report
 * carrying the chat id and chat_list as its source. The test seeds a chat with user 82 on the
 * server and opens the messenger. It finds the row by its "name\n" prefix, long-clicks it and
 * waits for a dialog. It cancels that dialog and drains the main looper, then compares the last
 * matching ReportLog entry.
 */
package com.yandex.messaging.internal.menu

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.yandex.messaging.activity.awaitTexts
import com.yandex.messaging.activity.awaitTrue
import com.yandex.messaging.activity.openMessenger
import com.yandex.messaging.activity.signIn
import com.yandex.messaging.activity.textViews
import com.yandex.messaging.sdk.MessengerTestServer
import io.appmetrica.analytics.ReportLog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.yandex.mobile.gasstations.R

/** The chat list's menu reports its closing, with the chat it was opened for. */
@RunWith(RobolectricTestRunner::class)
class ChatMenuClosedTest {

    @Test
    fun closingTheMenuOfAChatReportsItsChat() {
        MessengerTestServer.server.run {
            addUser("82", "Cashier")
            addGroupChat("menu-closed", "Menu closed", "1", "82")
            postMessage("menu-closed", "82", "closing news")
        }
        signIn(1)
        // A plain start opens the chat list.
        val activity = openMessenger()
        activity.awaitTexts { shown -> shown.any { it.startsWith("Menu closed\n") } }

        // Rows read as "name\nlast message", so the prefix picks this chat's row out of any
        // others.
        activity.findViewById<View>(R.id.fragment_container).textViews().first { it.text.startsWith("Menu closed\n") }.performLongClick()
        awaitTrue { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).cancel()
        // Runs what the cancel queued on the main looper before ReportLog is read.
        shadowOf(Looper.getMainLooper()).idle()

        // last takes the newest matching entry, since the log can hold more than one.
        assertEquals(mapOf("chat_id" to "menu-closed", "source" to "chat_list"), ReportLog.entries.last { it.name == "chat menu closed" }.value)
    }
}
