/*
 * Exercises the rows of a group chat's info screen against the shared test server: the
 * participants list (listing, live removal, search, contact info, blocking), the notifications
 * switch, and leaving with its confirmation. Each test seeds the server and opens chat info as
 * user 31. It then clicks rows or dialog buttons and polls with awaitTexts until the screen or the
 * server's state matches. rowNamed walks the view tree to find a participant's row by its shown
 * name; the contact-info and blocking tests click that row.
 */
package com.yandex.messaging.ui.chatinfo

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.children
import com.yandex.messaging.ui.timeline.ChatTimelineFragment
import androidx.appcompat.app.AlertDialog
import com.yandex.messaging.ExistingChatRequest
import com.yandex.messaging.activity.MessengerActivity
import com.yandex.messaging.activity.chatInfo
import com.yandex.messaging.activity.awaitTexts
import com.yandex.messaging.activity.component
import com.yandex.messaging.activity.openMediaBrowser
import com.yandex.messaging.activity.signIn
import com.yandex.messaging.activity.tab
import com.yandex.messaging.activity.tapParticipants
import com.yandex.messaging.sdk.MessengerTestServer
import com.yandex.messaging.internal.actions.ChatActions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import ru.yandex.mobile.gasstations.R

/** The rows of a chat's info open their screens (participants, a member's contact info) or act on the chat (leave). */
@RunWith(RobolectricTestRunner::class)
class ChatInfoRowsTest {

    private val server = MessengerTestServer.server

    // Signed in as a mechanic, so that these chats stay out of the other tests' chat lists (theirs is user 1's).
    init { signIn(31, "31" to "Mechanic", "32" to "Cashier") }

    /** The participants list of [chatId], opened by its chat info's row. */
    private fun participants(chatId: String) = chatInfo(chatId).apply { tapParticipants() }

    @Test
    fun participantsRowListsTheMembersTheServerKeeps() {
        server.addGroupChat("station-crew", "Station crew", "31", "2", "32")
        server.addAdmin("station-crew", "2")
        val activity = participants("station-crew")
        // Support is the name shown for user 2, whom signIn here does not name.
        val texts = activity.awaitTexts { it.containsAll(listOf("Mechanic", "Support", "Cashier")) }
        // Only the admin is marked as one.
        assert(texts.count { it == "Admin" } == 1) { texts }
    }

    @Test
    fun aMemberWhoLeavesDropsOutOfTheOpenParticipantsList() {
        server.addGroupChat("handover", "Handover", "31", "2", "32")
        val activity = participants("handover")
        activity.awaitTexts { "Mechanic" in it }
        // Leaving goes through ChatActions directly, not through the UI, so the open list must
        // update from the server's change alone. The user who leaves is the signed-in one,
        // Mechanic.
        ChatActions(activity.component().profileComponent).leave(ExistingChatRequest("handover"))
        activity.awaitTexts { "Mechanic" !in it && "Cashier" in it }
    }

    @Test
    fun participantsSearchShowsOnlyTheMembersWhoseNamesMatch() {
        server.addGroupChat("night-shift", "Night shift", "31", "2", "32")
        val activity = participants("night-shift")
        activity.awaitTexts { "Cashier" in it }
        // The wait needs the match shown and one non-match gone. Mechanic, which also fails to
        // match "cash", is then checked separately.
        activity.findViewById<EditText>(R.id.input).setText("cash")
        val texts = activity.awaitTexts { "Cashier" in it && "Support" !in it }
        assertFalse(texts.toString(), "Mechanic" in texts)
    }

    @Test
    fun aTappedMemberShowsTheirContactInfoWhoseWriteOpensTheirPrivateChat() {
        server.addGroupChat("yard", "Yard", "31", "32")
        val activity = participants("yard")
        activity.awaitTexts { "Cashier" in it }
        // Clicking the participant's row opens that member's contact info.
        activity.rowNamed("Cashier").performClick()
        // No private chat of the two yet, so no media of it.
        val texts = activity.awaitTexts { "Contact info" in it && "Cashier" in it }
        assertFalse(texts.toString(), "Media, files and links" in texts)
        activity.findViewById<View>(R.id.write_message).performClick()
        // The server makes the private chat of the two, and its timeline opens.
        activity.awaitTexts { activity.component().navigator.backStack().last().arguments?.getString(ChatTimelineFragment.KEY_CHAT_ID) == "31_32" }
        assertEquals(listOf("31", "32"), server.members("31_32"))
        // Back on the contact info, the private chat has a media row, whose links tab lists the links of its messages.
        server.postMessage("31_32", "32", "Tracking: https://fuel.example/t/9")
        activity.onBackPressedDispatcher.onBackPressed()
        activity.awaitTexts { "Media, files and links" in it }
        // Write opens the same private chat again, which now shows the posted message.
        activity.findViewById<View>(R.id.write_message).performClick()
        activity.awaitTexts { "Tracking: https://fuel.example/t/9" in it }
        activity.onBackPressedDispatcher.onBackPressed()
        activity.openMediaBrowser().tab("Links")
        activity.awaitTexts { "https://fuel.example/t/9" in it }
    }

    @Test
    fun aBlockedMemberIsKeptInTheServersBlacklistAndTheListShowsAgain() {
        server.addUser("34", "Driver")
        server.addGroupChat("fleet", "Fleet", "31", "34")
        val activity = participants("fleet")
        activity.awaitTexts { "Driver" in it }
        activity.rowNamed("Driver").performClick()
        activity.awaitTexts { "Block user" in it }
        activity.findViewById<View>(R.id.block_contact).performClick()
        // Confirms the block dialog. The wait then needs three things: the contact info closed
        // (Block user gone), the participants list back, and user 31's restrictions bucket present
        // on the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        activity.awaitTexts { "Driver" in it && "Block user" !in it && server.bucketValue("31", "restrictions") != null }
        // The blacklist is compared as JSON text: a list holding only user 34's id.
        assertEquals("[\"34\"]", server.bucketValue("31", "restrictions")!!.get("blacklist").toString())
    }

    /** The participants row whose name is [name]. */
    private fun MessengerActivity.rowNamed(name: String): View =
        generateSequence(listOf<View>(findViewById(R.id.fragment_container))) { views -> views.flatMap { (it as? ViewGroup)?.children ?: emptySequence() }.takeIf { it.isNotEmpty() } }
            .flatten().first { it.id == R.id.participant_name && (it as TextView).text == name }.parent as View

    @Test
    fun theNotificationsRowMutesTheChatAtTheServerAndShowsItWhenTheInfoOpensAgain() {
        server.addGroupChat("quiet-bay", "Quiet bay", "31", "2")
        // The result is null while the bucket or the quiet-bay entry is missing, so comparing it
        // with true or false also waits for the entry to appear.
        fun muted() = server.bucketValue("31", "chat_mutings")?.getAsJsonObject("quiet-bay")?.get("mute")?.asBoolean
        var activity = chatInfo("quiet-bay")
        var switch = activity.findViewById<SwitchCompat>(R.id.chat_notifications_switch)
        // The switch is enabled once the chat's settings have loaded; checked means the chat is
        // not muted.
        activity.awaitTexts { switch.isEnabled && switch.isChecked }
        switch.performClick()
        activity.awaitTexts { muted() == true }
        // A fresh chat info must read the muted state back from the server, showing the switch
        // enabled but unchecked. The second click then unmutes.
        activity = chatInfo("quiet-bay")
        switch = activity.findViewById(R.id.chat_notifications_switch)
        activity.awaitTexts { switch.isEnabled && !switch.isChecked }
        switch.performClick()
        activity.awaitTexts { muted() == false }
    }

    @Test
    fun leavingTheChatTakesTheUserOutOfItsMembers() {
        server.addGroupChat("leaving", "Day shift", "31", "2")
        val activity = chatInfo("leaving")
        activity.findViewById<View>(R.id.chat_exit_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Ends once the server no longer lists user 31. The remaining member keeps its place.
        activity.awaitTexts { "31" !in server.members("leaving") }
        assertEquals(listOf("2"), server.members("leaving"))
    }

    @Test
    fun leavingNeedsTheUsersYes() {
        server.addGroupChat("staying", "Evening shift", "31", "2")
        val activity = chatInfo("staying")
        activity.findViewById<View>(R.id.chat_exit_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // With the negative button pressed, the info stays open (Participants shown) and the
        // server's member list is untouched.
        activity.awaitTexts { "Participants" in it }
        assertEquals(listOf("31", "2"), server.members("staying"))
    }
}
