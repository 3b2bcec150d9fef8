package com.yandex.messaging.ui.chatinfo.participants

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.yandex.messaging.activity.MessengerActivity
import com.yandex.messaging.activity.chatInfo
import com.yandex.messaging.activity.awaitTexts
import com.yandex.messaging.activity.component
import com.yandex.messaging.activity.signIn
import com.yandex.messaging.activity.tapParticipants
import com.yandex.messaging.activity.tapUser
import com.yandex.messaging.sdk.MessengerTestServer
import com.yandex.messaging.ui.selectusers.RequestUserForActionFragment
import metrics.Dimens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R
import titlerow.AddButtonDecoration

/** The participants list's "Add" button opens the user picker, whose tapped user the server adds to the chat. */
@RunWith(RobolectricTestRunner::class)
class AddMembersTest {

    private val server = MessengerTestServer.server

    // Signed in as an attendant, so that these chats stay out of the other tests' chat lists.
    init { signIn(61, "61" to "Attendant", "62" to "Carwasher") }

    /** The participants list of the chat [chatId], opened from its info, once it shows its members. */
    private fun participants(chatId: String): MessengerActivity {
        val activity = chatInfo(chatId)
        activity.tapParticipants()
        // The admin's mark shows once the server's chat info is in.
        activity.awaitTexts { "Attendant" in it && "Admin" in it }
        return activity
    }

    // The list stands in its brick's slot, under the slot's id: it is the one that holds the members' rows.
    private val MessengerActivity.list
        get() = generateSequence(findViewById<View>(R.id.participant_name)) { it.parent as? View }.filterIsInstance<RecyclerView>().first()

    private val MessengerActivity.addButton
        get() = (0 until list.itemDecorationCount).map(list::getItemDecorationAt).filterIsInstance<AddButtonDecoration>().single()

    /** Taps the "Add" button drawn over the list's top row. */
    private fun MessengerActivity.tapAdd() {
        list.draw(Canvas(Bitmap.createBitmap(list.width, list.height, Bitmap.Config.ARGB_8888)))
        val top = (0 until list.childCount).map(list::getChildAt).minOf { it.top }
        val y = top - Dimens.dp(24).toFloat()
        val time = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, list.width / 2f, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, list.width / 2f, y, 0))
    }

    private fun MessengerActivity.screenOnTop() = component().navigator.backStack().last().className

    @Test
    fun anAdminAddsAPickedUserWhoThenShowsAmongTheParticipants() {
        server.addGroupChat("forecourt", "Pumps", "61", "2")
        server.addAdmin("forecourt", "61")
        val activity = participants("forecourt")
        activity.awaitTexts { activity.addButton.isButtonVisible }
        activity.tapAdd()
        activity.awaitTexts { activity.screenOnTop() == RequestUserForActionFragment::class.java.name }
        activity.findViewById<EditText>(com.yandex.passport.R.id.search_edit_frame).setText("wash")
        activity.awaitTexts { "Carwasher" in it }
        activity.tapUser("Carwasher")
        // The server has the new member, and the participants list that the picker goes back to shows them with the others
        // (the list shows the new member as soon as the server's answer comes, the others once its first page is in).
        activity.awaitTexts {
            "Carwasher" in it && "Attendant" in it && activity.screenOnTop() == ParticipantsFragment::class.java.name
        }
        assertEquals(listOf("61", "2", "62"), server.members("forecourt"))
    }

    @Test
    fun aMemberGetsTheAddButtonOnlyWhereTheChatsRightsLetMembersAddUsers() {
        server.addGroupChat("kiosk", "Kiosk", "2", "61")
        server.addAdmin("kiosk", "2")
        var activity = participants("kiosk")
        // Given the time that the chat's rights take to come (as the admin's mark did), the button stays hidden.
        Thread.sleep(300)
        activity.awaitTexts { true }
        assertFalse(activity.addButton.isButtonVisible)
        activity.tapAdd()
        assertEquals(ParticipantsFragment::class.java.name, activity.screenOnTop())

        server.setMemberRights("kiosk", mapOf("add_users" to true))
        activity = participants("kiosk")
        activity.awaitTexts { activity.addButton.isButtonVisible }
        activity.tapAdd()
        activity.awaitTexts { activity.screenOnTop() == RequestUserForActionFragment::class.java.name }
    }
}
