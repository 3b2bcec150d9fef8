package com.yandex.messaging.ui.imageviewer

import android.app.DownloadManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import args.SharingArguments
import com.yandex.messaging.ChatRequests
import com.yandex.messaging.activity.MessengerActivity
import com.yandex.messaging.activity.awaitTexts
import com.yandex.messaging.activity.awaitTrue
import com.yandex.messaging.activity.chatList
import com.yandex.messaging.activity.component
import com.yandex.messaging.activity.openMessenger
import com.yandex.messaging.activity.screen
import com.yandex.messaging.activity.signIn
import com.yandex.messaging.activity.textViews
import com.yandex.messaging.navigation.MessengerFragment
import com.yandex.messaging.sdk.MessengerTestServer
import com.yandex.messaging.ui.chatinfo.mediabrowser.MediaBrowserFragment
import com.yandex.messaging.ui.sharing.SharingFragment
import java.io.ByteArrayOutputStream
import java.net.URL
import mediabrowser.MediaBrowserDependencies
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.yandex.mobile.gasstations.open
import ru.yandex.mobile.gasstations.R
import screens.ChatScreen

/**
 * The image viewer that a tap on a photo in the app's chat screen opens (in the full messenger's activity): its pages, the
 * message actions under them, and its pages beyond those that a chat's media browser hands it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes images for real: a file that is no image fails
class ImageViewerTest {

    private val server = MessengerTestServer.server

    init { signIn(86, "86" to "Operator", "87" to "Station 87") }

    private fun png(size: Int): ByteArray =
        ByteArrayOutputStream().also { Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    /** The page that the pager shows now. */
    private fun ViewPager.currentPage(): View = children.first { it.left == scrollX }

    /** A chat of the user and station 87 with [photos] (name to sender). */
    private fun chat(chatId: String, vararg photos: Pair<String, String>) {
        server.addGroupChat(chatId, "", "86", "87")
        photos.forEach { (name, from) -> server.postFile(chatId, from, name, png(4), 4, 4) }
    }

    /** The app's chat screen on [chatId] once its timeline shows the server's messages, oldest first. */
    private fun openChat(chatId: String): AppCompatActivity {
        val activity = open(AppCompatActivity::class.java)
        val fragment = ChatScreen(ChatRequests.existing(chatId), "Support").createFragment(activity.supportFragmentManager.fragmentFactory)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        awaitTrue { activity.findViewById<RecyclerView>(R.id.chat_timeline_recycler).adapter!!.itemCount == server.texts(chatId).size }
        return activity
    }

    /** The viewer that a tap on the chat's [index]th photo (newest first) in the app's chat screen opens. */
    private fun viewer(chatId: String, index: Int = 0): MessengerActivity {
        val chat = openChat(chatId)
        val timeline = chat.findViewById<RecyclerView>(R.id.chat_timeline_recycler)
        awaitTrue { timeline.childCount == timeline.adapter!!.itemCount }
        timeline.getChildAt(timeline.childCount - 1 - index).performClick()
        val activity = open(MessengerActivity::class.java, shadowOf(chat).nextStartedActivity)
        awaitTrue { activity.findViewById<ViewPager>(R.id.image_viewer_pager) != null }
        return activity
    }

    /** The viewer opened by a tap on the newest photo of the chat's media browser. */
    private fun viewerFromMediaBrowser(chatId: String): MessengerActivity {
        val activity = openMessenger(screen(MediaBrowserFragment::class, MediaBrowserDependencies(chatId)))
        fun mediaTab() = activity.findViewById<ViewGroup>(R.id.media_browser_tabs)?.children?.firstOrNull { (it as TextView).text == "Media" }
        awaitTrue { mediaTab() != null }
        mediaTab()!!.performClick()
        fun photos() = activity.findViewById<RecyclerView>(R.id.media_browser_recycler_view)?.children
            ?.mapNotNull { it.findViewById<ImageView>(R.id.photos_browser_image) }?.toList().orEmpty()
        awaitTrue { photos().isNotEmpty() }
        photos()[0].performClick()
        awaitTrue { activity.findViewById<ViewPager>(R.id.image_viewer_pager) != null }
        return activity
    }

    private fun MessengerActivity.action(id: Int): View = findViewById(id)

    /** Taps the action [id] once the bar offers it. */
    private fun MessengerActivity.tap(id: Int) {
        awaitTrue { action(id).isShown }
        action(id).performClick()
    }

    @Test
    fun aTappedPhotoOpensOnItsPageAmongTheChatsPhotosAndAnImageThatFailsShowsTheError() {
        val chatId = "86_87"
        server.addGroupChat(chatId, "", "86", "87")
        server.postFile(chatId, "87", "tank.png", png(4), 4, 4)
        server.postFile(chatId, "87", "pump.png", png(8), 8, 8)
        server.postFile(chatId, "87", "torn.png", "not an image".toByteArray(), 4, 4)
        // Newest first: torn, pump, tank; a tap on pump opens the viewer on its page, between the two others.
        val pager = viewer(chatId, index = 1).findViewById<ViewPager>(R.id.image_viewer_pager)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        awaitTrue { (pager.currentPage().findViewById<ImageView>(R.id.image_viewer_image).drawable as? BitmapDrawable)?.bitmap?.width == 8 }

        // The page before it is the image that cannot be loaded: it says so.
        pager.setCurrentItem(0, false)
        awaitTrue { pager.currentPage().findViewById<View>(R.id.image_viewer_error).isShown }
        assertEquals("The image could not be loaded", pager.currentPage().findViewById<TextView>(R.id.image_viewer_error).text.toString())
    }

    @Test
    fun aPhotoShowsInTheChatAsItsImage() {
        chat("86_row", "tank.png" to "87")
        val timeline = openChat("86_row").findViewById<RecyclerView>(R.id.chat_timeline_recycler)
        awaitTrue { (timeline.getChildAt(0)?.findViewById<ImageView>(R.id.dialog_item_image)?.drawable as? BitmapDrawable)?.bitmap?.width == 4 }
    }

    @Test
    fun theUsersOwnPhotoIsDeletedAtTheServerAndLeavesThePages() {
        chat("86_del", "tank.png" to "86", "pump.png" to "86")
        val activity = viewer("86_del")
        val pager = activity.findViewById<ViewPager>(R.id.image_viewer_pager)
        awaitTrue { pager.adapter!!.count == 2 }
        activity.tap(R.id.image_viewer_delete)
        awaitTrue { pager.adapter!!.count == 1 }
        assertEquals(listOf<String?>(null), server.texts("86_del"))
        assertEquals("image", server.lastFile("86_del")!!.first)
    }

    @Test
    fun anotherMembersPhotoOffersNoDeleteAndReplyOnlyWhereTheChatLetsMembersWrite() {
        chat("86_other", "tank.png" to "87", "pump.png" to "86")
        val activity = viewer("86_other", index = 1)
        awaitTrue { activity.action(R.id.image_viewer_reply).isShown }
        assertFalse(activity.action(R.id.image_viewer_delete).isShown)

        // Where members may not write, the user's own photo offers delete but no reply.
        server.setMemberRights("86_other", mapOf("write" to false))
        val muted = viewer("86_other")
        awaitTrue { muted.action(R.id.image_viewer_delete).isShown }
        assertFalse(muted.action(R.id.image_viewer_reply).isShown)
    }

    @Test
    fun shareOffersThePhotosAddressToOtherApps() {
        chat("86_share", "pump.png" to "87")
        val activity = viewer("86_share")
        activity.tap(R.id.image_viewer_share)
        awaitTrue { shadowOf(activity).peekNextStartedActivity() != null }
        @Suppress("DEPRECATION")
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertArrayEquals(server.lastFile("86_share")!!.second, URL(send.getStringExtra(Intent.EXTRA_TEXT)).readBytes())
    }

    @Test
    fun forwardSendsThePhotosFileUnderItsNameToTheChatPickedInTheSharingScreen() {
        chat("86_fwd", "pump.png" to "87")
        server.addGroupChat("fwd-target", "Forward target", "86", "87")
        val activity = viewer("86_fwd")
        // The chat list keeps the user's chats in the cache, which the sharing screen lists.
        chatList().awaitTexts { texts -> texts.any { "Forward target" in it } }
        activity.tap(R.id.image_viewer_forward)
        awaitTrue { activity.component().navigator.backStack().last().className == SharingFragment::class.java.name }
        @Suppress("DEPRECATION")
        val data = activity.component().navigator.backStack().last().arguments!!.getParcelable<SharingArguments>(MessengerFragment.KEY_ARGS)!!.data
        assertEquals("pump.png", data.file!!.fileName)
        assertEquals("86_fwd", data.file!!.origChatId)
        fun target() = activity.findViewById<View>(R.id.sharing_list)?.textViews()?.firstOrNull { it.text.toString() == "Forward target" }
        awaitTrue { target() != null }
        var row: View = target()!!
        while (!row.isClickable) row = row.parent as View
        row.performClick()
        awaitTrue { server.fileNames("fwd-target").lastOrNull() == "pump.png" }
    }

    @Test
    fun saveDownloadsThePhotoThroughTheDownloadManager() {
        chat("86_save", "pump.png" to "87")
        val activity = viewer("86_save")
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        val before = downloads.requestCount
        activity.tap(R.id.image_viewer_save)
        awaitTrue { downloads.requestCount == before + 1 }
        val uri = (downloads.requestCount downTo 0).firstNotNullOf { downloads.getRequest(it.toLong()) }.let { shadowOf(it).uri }
        assertArrayEquals(server.lastFile("86_save")!!.second, URL(uri.toString()).readBytes())
    }

    @Test
    fun replyOpensTheChatWithThePhotoQuotedAndTheSentMessageRepliesToIt() {
        chat("86_reply", "pump.png" to "87")
        val activity = viewer("86_reply")
        activity.tap(R.id.image_viewer_reply)
        awaitTrue { activity.findViewById<TextView>(R.id.chat_quote_text)?.run { isShown && text.toString() == "Image" } == true }
        activity.findViewById<EditText>(R.id.chat_input_text).setText("Nice pump")
        activity.findViewById<View>(R.id.chat_input_send).performClick()
        awaitTrue { server.quotedText("86_reply", "Nice pump") == "pump.png" }
    }

    @Test
    fun thePagesGoOnWithTheChatsOlderPhotosPastThoseTheMediaBrowserLoaded() {
        val photos = (1..22).map { "photo$it.png" to "87" }.toTypedArray()
        chat("86_pages", *photos)
        // The chat's photos are in the cache once the chat was shown.
        openChat("86_pages")
        val activity = viewerFromMediaBrowser("86_pages")
        val pager = activity.findViewById<ViewPager>(R.id.image_viewer_pager)
        // The media browser loads 20 photos a page: the viewer opens on the newest with them.
        awaitTrue { pager.adapter!!.count == 20 }
        pager.setCurrentItem(19, false)
        awaitTrue { pager.adapter!!.count == 22 }
    }
}
