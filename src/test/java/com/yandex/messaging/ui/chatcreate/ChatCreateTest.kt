package com.yandex.messaging.ui.chatcreate

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.yandex.messaging.activity.MessengerActivity
import com.yandex.messaging.activity.awaitTexts
import com.yandex.messaging.activity.component
import com.yandex.messaging.activity.openMessenger
import com.yandex.messaging.activity.signIn
import com.yandex.messaging.activity.tapUser
import com.yandex.messaging.sdk.MessengerTestServer
import com.yandex.messaging.ui.timeline.ChatTimelineFragment
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.yandex.mobile.gasstations.R

/** The chat list's button opens the new chat screen: a private chat with a found user, or a named group or channel. */
@RunWith(RobolectricTestRunner::class)
class ChatCreateTest {

    private val server = MessengerTestServer.server

    // Signed in as a cashier, so that these chats stay out of the other tests' chat lists.
    init { signIn(91, "91" to "Cashier", "92" to "Mechanic") }

    /** The new chat screen, opened by the chat list's button. */
    private fun newChatScreen(): MessengerActivity {
        val activity = openMessenger()
        activity.awaitTexts { activity.findViewById<View>(R.id.fab_create_chat)?.isShown == true }
        activity.findViewById<View>(R.id.fab_create_chat).performClick()
        activity.awaitTexts { "New group" in it && "New channel" in it }
        return activity
    }

    /** Searches [name] in the user picker and taps its row. */
    private fun MessengerActivity.pick(name: String) {
        findViewById<EditText>(com.yandex.passport.R.id.search_edit_frame).setText(name.take(4).lowercase())
        awaitTexts { name in it }
        tapUser(name)
    }

    /** The chat whose timeline is shown, once it shows [title]. */
    private fun MessengerActivity.openedChat(title: String): String {
        awaitTexts { title in it && component().navigator.backStack().last().className == ChatTimelineFragment::class.java.name }
        return component().navigator.backStack().last().arguments!!.getString(ChatTimelineFragment.KEY_CHAT_ID)!!
    }

    @Test
    fun aGroupMadeWithANameAndAChosenMemberOpensItsTimelineOverTheChatListThatShowsIt() {
        val activity = newChatScreen()
        activity.findViewById<View>(R.id.chat_create_group_row).performClick()
        // The form starts with no name, which it asks for.
        activity.awaitTexts { "The group needs a name" in it }
        activity.findViewById<EditText>(R.id.chat_create_input_name).setText("Tyre service")
        activity.findViewById<View>(R.id.chat_create_btn).performClick()
        activity.pick("Mechanic")
        activity.findViewById<View>(R.id.chat_create_chooser_done).performClick()

        val chatId = activity.openedChat("Tyre service")
        assertEquals("Tyre service" to "", server.nameAndDescription(chatId))
        assertEquals(listOf("91", "92"), server.members(chatId))
        // The screens that made the chat are closed: back goes to the chat list, which has the new chat.
        // A chat with no message yet has no place of its own among the chats that other tests left in the cache:
        // the list is scrolled row by row until it shows.
        activity.onBackPressedDispatcher.onBackPressed()
        var row = 0
        activity.awaitTexts { texts ->
            activity.findViewById<RecyclerView>(R.id.chat_list_recycler_view)?.let { it.scrollToPosition(row++ % maxOf(it.adapter!!.itemCount, 1)) }
            texts.any { it.startsWith("Tyre service\n") }
        }
    }

    @Test
    fun aChannelsFormRefusesABlankNameThenMakesTheNamedChannelWithTheUserAloneAndThePickedAvatar() {
        val activity = newChatScreen()
        activity.findViewById<View>(R.id.chat_create_channel_row).performClick()
        val name = activity.findViewById<EditText>(R.id.chat_create_input_name)
        val create = activity.findViewById<View>(R.id.chat_create_btn)
        activity.awaitTexts { "The channel needs a name" in it }
        name.setText("   ")
        activity.awaitTexts { true }
        assertEquals(View.GONE, create.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.chat_create_error_tv).visibility)

        val image = File(activity.cacheDir, "alerts.png")
        image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        activity.findViewById<View>(R.id.chat_create_input_avatar).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        name.setText("Price alerts")
        activity.awaitTexts { "The channel needs a name" !in it && "Create" in it }
        create.performClick()
        val chatId = activity.openedChat("Price alerts")
        assertEquals(listOf("91"), server.members(chatId))
        assertArrayEquals(image.readBytes(), server.avatar(chatId))
    }

    @Test
    fun aUserFoundOnTheNewChatScreenOpensThePrivateChatWithThem() {
        val activity = newChatScreen()
        activity.pick("Mechanic")
        // The private chat has no name of its own: its toolbar shows its id, and that it has two members.
        assertEquals(listOf("91", "92"), server.members(activity.openedChat("2 members")))
    }
}
