/*
 * Drives the chat info's report action and its find-in-history button against the shared test
 * server. Each test seeds a group chat, opens its info screen, clicks a view, then checks what the
 * server recorded or what the activity started. The init block runs before every test, since JUnit
 * builds a new instance for each one. A report takes one of two paths: it sends a reason after the
 * dialog's positive button, or, when the server holds a complain link for the chat, it starts that
 * link and sends nothing.
 */
package com.yandex.messaging.ui.chatinfo

import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.yandex.messaging.activity.chatInfo
import com.yandex.messaging.activity.awaitTexts
import com.yandex.messaging.activity.signIn
import com.yandex.messaging.sdk.MessengerTestServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class ChatInfoReportTest {

    /**
     * Taken from MessengerTestServer rather than created here, which is why each test names its
     * own chat id.
     */
    private val server = MessengerTestServer.server

    init { signIn(1) }

    @Test
    fun reportWithoutAComplainLinkSendsTheReasonChosen() {
        server.addGroupChat("spammy", "Cheap fuel", "1", "2")
        val activity = chatInfo("spammy", "Report")
        activity.findViewById<View>(R.id.chat_action_report).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The report is sent asynchronously. The loop drains the main looper, then sleeps briefly:
        // up to 100 tries of 20 ms (about 2 s). It stops as soon as the server has a report, so
        // the assert below fails with the actual list if none arrived.
        for (attempt in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (server.reports("spammy").isNotEmpty()) break
            Thread.sleep(20)
        }
        // Only the positive button was pressed, with no reason picked, so the expected entry is
        // user 1 with spam.
        assertEquals(listOf("1: spam"), server.reports("spammy"))
    }

    @Test
    fun reportOfAChatWithAComplainLinkOpensTheLinkInstead() {
        server.addGroupChat("rude", "Rude station", "1", "2")
        server.setComplainLinks("rude", listOf("https://fuel.example/complain/rude"))
        val activity = chatInfo("rude", "Report")
        activity.findViewById<View>(R.id.chat_action_report).performClick()
        // No dialog this time: the click itself starts an activity whose data is the complain
        // link, and the server gets no report.
        assertEquals(Uri.parse("https://fuel.example/complain/rude"), shadowOf(activity).nextStartedActivity.data)
        assertEquals(emptyList<String>(), server.reports("rude"))
    }

    @Test
    fun searchInHistoryOpensTheChatItself() {
        server.addGroupChat("searched", "Searched station", "1", "2")
        server.postMessage("searched", "2", "Diesel is back")
        val activity = chatInfo("searched", "Report")
        activity.findViewById<View>(R.id.chat_info_find_in_history_button).performClick()
        activity.awaitTexts { "Diesel is back" in it }
    }
}
