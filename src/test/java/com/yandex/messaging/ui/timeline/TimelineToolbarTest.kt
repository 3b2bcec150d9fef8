package com.yandex.messaging.ui.timeline

import account.Uid
import android.content.Intent
import android.view.View
import androidx.core.os.bundleOf
import com.yandex.messaging.activity.MessengerActivity
import com.yandex.messaging.activity.awaitTexts
import com.yandex.messaging.activity.returnIntent
import com.yandex.messaging.auth.AuthEnvironment
import com.yandex.messaging.sdk.MessengerSdk
import com.yandex.messaging.sdk.MessengerTestServer
import com.yandex.messaging.ui.chatlist.ChatListFragment
import d6.ViewCreator
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.yandex.mobile.gasstations.OpenedActivities
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class TimelineToolbarTest {

    private val server = MessengerTestServer.server

    @get:Rule
    val activities = OpenedActivities()

    init {
        MessengerSdk(RuntimeEnvironment.getApplication()).onAccountChanged(Uid(AuthEnvironment.Production, 1))
    }

    private fun timeline(chatId: String) =
        ViewCreator.createScreen(ChatTimelineFragment::class, bundleOf(ChatTimelineFragment.KEY_CHAT_ID to chatId))

    private fun start(intent: Intent) = activities.open(MessengerActivity::class.java, intent)

    @Test
    fun toolbarShowsTheChatAndItsTapOpensTheChatInfoWithItsMembers() {
        server.addGroupChat("station-42", "Station 42", "1", "2", "3")
        server.postMessage("station-42", "2", "Pump 3 is free")
        val activity = start(returnIntent(timeline("station-42")))
        activity.awaitTexts { "Station 42" in it && "3 members" in it && "Pump 3 is free" in it }

        activity.findViewById<View>(R.id.dialog_toolbar_content_slot).performClick()
        val info = activity.awaitTexts { "Station 42" in it && "3 members" in it && "Chat info" in it }
        assertFalse("Pump 3 is free" in info)

        activity.onBackPressedDispatcher.onBackPressed()
        activity.awaitTexts { "Pump 3 is free" in it }
    }

    @Test
    fun backButtonOfAChatGoesUpToTheChatListAlsoWhenNoneWasUnderIt() {
        server.addGroupChat("pump-bay", "Pumps", "1", "2")
        server.postMessage("pump-bay", "2", "Pumps open")
        val alone = start(returnIntent(timeline("pump-bay")))
        alone.awaitTexts { "Pumps open" in it }
        alone.findViewById<View>(R.id.toolbar_back_button).performClick()
        alone.awaitTexts { "Pumps\nPumps open" in it }
        alone.onBackPressedDispatcher.onBackPressed()
        assertTrue(alone.isFinishing)

        val overList = start(returnIntent(ViewCreator.createScreen(ChatListFragment::class, null), timeline("pump-bay")))
        overList.awaitTexts { "Pumps open" in it }
        overList.findViewById<View>(R.id.toolbar_back_button).performClick()
        overList.awaitTexts { "Pumps\nPumps open" in it }
        overList.onBackPressedDispatcher.onBackPressed()
        assertTrue(overList.isFinishing)
    }

    @Test
    fun statusTellsHowSoonTheChatAnswersInWholeUnitsUnderAWeek() {
        val statuses = listOf(
            45L to "Answers in 45 seconds", 7199L to "Answers in 1 hours", 7 * 86400L - 1 to "Answers in 6 days",
            7 * 86400L to "2 members",
        )
        for ((seconds, status) in statuses) {
            val chatId = "answers-$seconds"
            server.addGroupChat(chatId, "Answers", "1", "2")
            server.setResponseTime(chatId, seconds)
            start(returnIntent(timeline(chatId))).awaitTexts { status in it }
        }
    }
}
