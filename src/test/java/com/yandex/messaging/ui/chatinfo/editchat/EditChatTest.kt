package com.yandex.messaging.ui.chatinfo.editchat

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import android.widget.EditText
import com.yandex.messaging.activity.MessengerActivity
import com.yandex.messaging.activity.chatInfo
import com.yandex.messaging.activity.awaitTexts
import com.yandex.messaging.activity.signIn
import com.yandex.messaging.sdk.MessengerTestServer
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.yandex.mobile.gasstations.R

/** The chat info's edit row opens the chat's edit screen, whose changes the server keeps. */
@RunWith(RobolectricTestRunner::class)
class EditChatTest {

    private val server = MessengerTestServer.server

    // Signed in as a station manager (user 71), whose chats no other test class makes.
    init { signIn(71, "71" to "Station manager", "72" to "Washer") }

    /** The edit screen of a new chat [chatId] named [name], of the washer and the user as its admin, opened by the chat info's edit row, once its name is loaded. */
    private fun editChat(chatId: String, name: String): MessengerActivity {
        server.addGroupChat(chatId, name, "71", "72")
        server.addAdmin(chatId, "71")
        val activity = chatInfo(chatId)
        activity.awaitTexts { "Edit" in it }
        activity.findViewById<View>(R.id.messaging_chat_edit_row).performClick()
        activity.awaitTexts { "Edit chat" in it && activity.findViewById<View>(R.id.messenger_edit_chat_save_btn).isEnabled }
        return activity
    }

    @Test
    fun anAdminRenamesTheChatAndDescribesItAndTheInfoShowsTheServersNewName() {
        val activity = editChat("wash-bay", "Wash bay")
        assertEquals("Wash bay", activity.findViewById<EditText>(R.id.messaging_edit_name).text.toString())
        activity.findViewById<EditText>(R.id.messaging_edit_name).setText("Wash bay 2")
        activity.findViewById<EditText>(R.id.messaging_edit_description).setText("Open all night")
        activity.findViewById<View>(R.id.messenger_edit_chat_save_btn).performClick()
        // Saved, the screen goes back to the chat info, which shows the chat as the server keeps it now.
        activity.awaitTexts { "Wash bay 2" in it && "Open all night" in it && "Participants" in it }
        assertEquals("Wash bay 2" to "Open all night", server.nameAndDescription("wash-bay"))
    }

    @Test
    fun aMemberWhomTheChatsRightsDoNotLetChangeItHasNoEditRow() {
        server.addGroupChat("wash-queue", "Wash queue", "71", "72")
        val activity = chatInfo("wash-queue")
        assertFalse(activity.findViewById<View>(R.id.messaging_chat_edit_row).isShown)
    }

    @Test
    fun theInviteLinkThatTheServerGivesIsShownAndCopied() {
        val activity = editChat("wash-shift", "Wash shift")
        val link = activity.findViewById<TextView>(R.id.messaging_copy_invite_link)
        activity.awaitTexts { link.isShown && "/join/" in link.text }
        link.performClick()
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals(link.text.toString(), clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun anAdminsSettingsSwitchLetsMembersAddUsersAtTheServer() {
        val activity = editChat("wash-team", "Wash team")
        val addUsers = activity.findViewById<ChatSettingsSwitch>(R.id.add_users_switch)
        activity.awaitTexts { "Add members" in it && addUsers.switchEnabled && !addUsers.isChecked }
        addUsers.performClick()
        activity.awaitTexts { server.memberRights("wash-team")["add_users"] == true }
        // The others stay as they were: members still write.
        assertEquals(true, server.memberRights("wash-team")["write"])
    }

    @Test
    fun anAdminPicksAnImageThatTheServerKeepsAsTheChatsAvatar() {
        val activity = editChat("wash-logo", "Wash logo")
        val image = File(activity.cacheDir, "logo.png")
        image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        activity.findViewById<View>(R.id.messaging_edit_avatar_button).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        activity.findViewById<View>(R.id.messenger_edit_chat_save_btn).performClick()
        // Saved, the screen goes back to the chat info once the server has the picked image as the chat's avatar.
        activity.awaitTexts { "Participants" in it && server.avatar("wash-logo")?.contentEquals(image.readBytes()) == true }
    }

    @Test
    fun aPickThatTheNextPickerCancelsIsNotSentAsTheAvatar() {
        val activity = editChat("wash-sign", "Wash sign")
        val image = File(activity.cacheDir, "sign.png")
        image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        activity.findViewById<View>(R.id.messaging_edit_avatar_button).performClick()
        val picked = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        // Opened again and cancelled, the picker leaves the chat's own avatar, and so does the save.
        activity.findViewById<View>(R.id.messaging_edit_avatar_button).performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        activity.findViewById<View>(R.id.messenger_edit_chat_save_btn).performClick()
        activity.awaitTexts { "Participants" in it }
        assertEquals(null, server.avatar("wash-sign"))
    }
}
