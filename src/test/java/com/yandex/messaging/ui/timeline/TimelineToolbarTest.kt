/*
 * Checks the chat screen's toolbar against the in-process messenger test server: the title and
 * member count, tapping through to chat info and back, the back button's route up to the chat
 * list, and the response-time status line. Each test seeds the shared server with chats and
 * messages, opens a screen through the activity helpers, and then waits with awaitTexts until a
 * predicate over the shown texts holds.
 */
package com.yandex.messaging.ui.timeline

import android.view.View
import com.yandex.messaging.activity.awaitTexts
import com.yandex.messaging.activity.openMessenger
import com.yandex.messaging.activity.screen
import com.yandex.messaging.activity.signIn
import com.yandex.messaging.activity.timeline
import com.yandex.messaging.activity.timelineScreen
import com.yandex.messaging.sdk.MessengerTestServer
import com.yandex.messaging.ui.chatlist.ChatListFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class TimelineToolbarTest {

    private val server = MessengerTestServer.server

    /**
     * This runs in the constructor, and JUnit builds one instance per test method, so every test
     * starts signed in before it opens a timeline.
     */
    init { signIn(1) }

    @Test
    fun toolbarShowsTheChatAndItsTapOpensTheChatInfoWithItsMembers() {
        server.addGroupChat("station-42", "Station 42", "1", "2", "3")
        server.postMessage("station-42", "2", "Pump 3 is free")
        val activity = timeline("station-42")
        // All three must appear together: the chat was created with three members, so "3 members"
        // is the toolbar's subtitle.
        activity.awaitTexts { "Station 42" in it && "3 members" in it && "Pump 3 is free" in it }

        activity.findViewById<View>(R.id.dialog_toolbar_content_slot).performClick()
        val info = activity.awaitTexts { "Station 42" in it && "3 members" in it && "Chat info" in it }
        // Chat info shows the title and count but not the message, which proves the timeline
        // itself is no longer on screen.
        assertFalse("Pump 3 is free" in info)

        activity.onBackPressedDispatcher.onBackPressed()
        activity.awaitTexts { "Pump 3 is free" in it }
    }

    @Test
    fun backButtonOfAChatGoesUpToTheChatListAlsoWhenNoneWasUnderIt() {
        server.addGroupChat("pump-bay", "Pumps", "1", "2")
        server.postMessage("pump-bay", "2", "Pumps open")
        // The chat alone, then over the chat list.
        for (start in listOf({ timeline("pump-bay") }, { openMessenger(screen(ChatListFragment::class), timelineScreen("pump-bay")) })) {
            // Each start opens a fresh activity, so the same steps run once for the chat opened
            // alone and once for the chat opened over the chat list.
            val activity = start()
            activity.awaitTexts { "Pumps open" in it }
            activity.findViewById<View>(R.id.toolbar_back_button).performClick()
            // The name and last message joined by a newline is the chat list's row, so this passes
            // only once the chat list is shown.
            activity.awaitTexts { "Pumps\nPumps open" in it }
            activity.onBackPressedDispatcher.onBackPressed()
            // Back from that chat list finishes the activity in both runs, so going up never
            // stacks a second chat list over an earlier one.
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun statusTellsHowSoonTheChatAnswersInWholeUnitsUnderAWeek() {
        // Times are cut to whole units: 7199 s / 3600 = 1.99 gives "1 hours", and 604799 s / 86400
        // = 6.99 gives "6 days". At exactly 604800 s (one week), the status is dropped and the
        // member count shows instead.
        val statuses = listOf(
            45L to "Answers in 45 seconds", 7199L to "Answers in 1 hours", 7 * 86400L - 1 to "Answers in 6 days",
            7 * 86400L to "2 members",
        )
        for ((seconds, status) in statuses) {
            // Each row gets its own chat id, so the chats added to the shared server do not
            // collide.
            val chatId = "answers-$seconds"
            server.addGroupChat(chatId, "Answers", "1", "2")
            server.setResponseTime(chatId, seconds)
            timeline(chatId).awaitTexts { status in it }
        }
    }
}
