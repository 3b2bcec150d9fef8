/*
 * Exercises the chat list's long-tap menu end to end. Each test seeds a chat on the server, opens
 * the chat list and picks a menu item by its label. It then polls the server's buckets and
 * membership, or the local pinned-chats table, until the change shows. pick keeps long-tapping
 * until the opened menu lists the wanted label, dismissing menus that don't, because a tap made
 * before the row reflects the last change may offer the opposite item, such as Pin instead of
 * Unpin. profile is fetched when each test instance is built, after signIn.
 */
package com.yandex.messaging.internal.menu

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.yandex.messaging.activity.MessengerActivity
import com.yandex.messaging.activity.chatList
import com.yandex.messaging.activity.awaitTexts
import com.yandex.messaging.activity.awaitTrue
import com.yandex.messaging.activity.component
import com.yandex.messaging.activity.signIn
import com.yandex.messaging.activity.textViews
import com.yandex.messaging.navigation.MessengerFragment
import com.yandex.messaging.sdk.MessengerTestServer
import com.yandex.messaging.sdk.SdkComponentHolder
import contactinfo.ContactInfoArgs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.yandex.mobile.gasstations.R

/** The chat list's menu (a long tap on a chat's row): what it does reaches the server and the cache through Actions. */
@RunWith(RobolectricTestRunner::class)
class ChatMenuTest {

    private val server = MessengerTestServer.server
    /**
     * signIn runs before the default profile is fetched, once per test instance.
     */
    private val profile = run {
        signIn(1, "81" to "Pump attendant")
        SdkComponentHolder.get(RuntimeEnvironment.getApplication()).profiles().defaultProfile()
    }

    /** The chat list, once the server has the chat [chatId] named [name] of the user and [from], who wrote [text] in it. */
    private fun chatList(chatId: String, name: String, text: String, from: String = "81"): MessengerActivity {
        // Members are the signed-in user "1" and from, whose post gives the row its "name\ntext"
        // reading.
        server.addGroupChat(chatId, name, "1", from)
        server.postMessage(chatId, from, text)
        return chatList()
    }

    /** Long-taps the row of the chat named [name] and picks [item] of its menu, once the row offers it. */
    private fun MessengerActivity.pick(name: String, item: String) {
        // Up to 100 tries; each waits for the row, long-taps it and inspects the menu that opens.
        for (attempt in 0 until 100) {
            awaitTexts { shown -> shown.any { it.startsWith("$name\n") } }
            // The previous dialog is kept so the wait below only accepts a menu opened by this
            // tap.
            val before = ShadowDialog.getLatestDialog()
            findViewById<View>(R.id.fragment_container).textViews().first { it.text.startsWith("$name\n") }.performLongClick()
            awaitTrue { ShadowDialog.getLatestDialog().let { it != null && it !== before } }
            val menu = ShadowDialog.getLatestDialog() as AlertDialog
            // Labels come from the dialog's list adapter, each item read as a string.
            val items = (0 until menu.listView.adapter.count).map { menu.listView.adapter.getItem(it).toString() }
            if (item in items) {
                // Clicks the item by its index in the list view, then drains the main looper so
                // the action starts before pick returns.
                menu.listView.performItemClick(null, items.indexOf(item), 0)
                shadowOf(Looper.getMainLooper()).idle()
                return
            }
            // The label isn't offered yet: close this menu and tap again.
            menu.dismiss()
        }
        // Reached only after 100 menus without the label.
        throw AssertionError("$name offers no $item")
    }

    /**
     * The user id in the ContactInfoArgs of the screen on top of the navigator's back stack; null
     * if that screen carries no such args.
     */
    private fun MessengerActivity.contactInfoUser() =
        component().navigator.backStack().last().arguments?.getParcelable<ContactInfoArgs>(MessengerFragment.KEY_ARGS)?.userId

    /**
     * Presses the positive button of the latest dialog, the confirmation that Leave chat and Hide
     * chat raise, then drains the looper.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Pinned chat ids from the cache database, read on the IO dispatcher.
     */
    private fun pinned() = runBlocking(Dispatchers.IO) { profile.cacheStorage().database.pinnedChatsDao().getPinnedChats().map { it.chatId } }

    /**
     * Chat ids in the chats array of user 1's pinned_chats bucket; empty when the bucket or field
     * is missing.
     */
    private fun pinnedAtServer() = server.bucketValue("1", "pinned_chats")?.getAsJsonArray("chats")?.map { it.asString }.orEmpty()

    @Test
    fun pinThenUnpinChangeTheServersPinnedChatsAndTheCache() {
        val activity = chatList("menu-pins", "Menu pins", "pinned news")

        activity.pick("Menu pins", "Pin")
        awaitTrue { "menu-pins" in pinned() }
        // The newly pinned chat must be last in the server's array.
        assertEquals("menu-pins", pinnedAtServer().last())

        activity.pick("Menu pins", "Unpin")
        awaitTrue { "menu-pins" !in pinned() }
        assertFalse("menu-pins" in pinnedAtServer())
    }

    /**
     * True only when the bucket holds a menu-mute entry whose mute flag is true; a missing bucket,
     * entry or flag counts as unmuted.
     */
    private fun mutedAtServer() = server.bucketValue("1", "chat_mutings")?.getAsJsonObject("menu-mute")?.get("mute")?.asBoolean == true

    @Test
    fun muteThenUnmuteChangeTheServersChatMutings() {
        val activity = chatList("menu-mute", "Menu mute", "muted news")

        activity.pick("Menu mute", "Mute")
        awaitTrue { mutedAtServer() }

        activity.pick("Menu mute", "Unmute")
        awaitTrue { !mutedAtServer() }
    }

    @Test
    fun leaveOnceConfirmedTakesTheUserOutAtTheServerAndTheChatOffTheList() {
        val activity = chatList("menu-leave", "Menu leave", "leaving news")

        activity.pick("Menu leave", "Leave chat")
        confirm()
        // Membership at the server is checked first, then the row must leave the list.
        awaitTrue { "1" !in server.members("menu-leave") }
        activity.awaitTexts { shown -> shown.none { it.startsWith("Menu leave\n") } }
    }

    @Test
    fun hidingAPrivateChatKeepsItsPartnerInTheHiddenChatsBucketAndTheChatOffTheList() {
        // The id pairs user 1 with 81, the partner whose id the hidden_private_chats bucket must
        // hold afterwards.
        val activity = chatList("1_81", "Private pump", "private news")

        activity.pick("Private pump", "Hide chat")
        confirm()
        // has("81") looks for the partner's id as a key of the bucket's object.
        awaitTrue { server.bucketValue("1", "hidden_private_chats")?.has("81") == true }
        activity.awaitTexts { shown -> shown.none { it.startsWith("Private pump\n") } }
    }

    @Test
    fun aPrivateChatIsNamedAfterItsPartnerAndItsContactInfoShowsThePartner() {
        server.addUser("84", "Car wash operator")
        // addPrivateChat returns the new chat's id, which postMessage takes directly.
        server.postMessage(server.addPrivateChat("1", "84"), "84", "wash news")
        // The imported no-argument chatList, as the chat is already on the server.
        val activity = chatList()

        // The row is found by the partner's name, which is expected as the private chat's name.
        activity.pick("Car wash operator", "Contact info")
        // The partner's contact info opens, not the signed-in user's, named by the server.
        activity.awaitTexts { "Car wash operator" in it && activity.contactInfoUser() == "84" }
    }
}
