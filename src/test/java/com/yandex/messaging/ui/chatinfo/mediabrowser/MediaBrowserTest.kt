/*
 * Checks the media browser that mediaBrowser opens for the private chat with a given user: its
 * media, links and files tabs, search, empty states, paging, switching tabs, and saving a file
 * through DownloadManager. Each test seeds a two-member chat whose id joins both user ids, posts
 * messages or files on the server, opens the browser and switches tabs with tab(). It then waits
 * with awaitTexts or awaitTrue. list() and fileMenu() reach into the current tab's RecyclerView
 * and into the file row's popup menu.
 */
package com.yandex.messaging.ui.chatinfo.mediabrowser

import android.app.DownloadManager
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.yandex.messaging.activity.MessengerActivity
import com.yandex.messaging.activity.awaitTexts
import com.yandex.messaging.activity.awaitTrue
import com.yandex.messaging.activity.mediaBrowser
import com.yandex.messaging.activity.signIn
import com.yandex.messaging.activity.tab
import com.yandex.messaging.sdk.MessengerTestServer
import java.io.ByteArrayOutputStream
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.yandex.mobile.gasstations.R

/** The media browser that a contact's info opens for the private chat with them: its tabs list that chat's messages of their kind. */
@RunWith(RobolectricTestRunner::class)
class MediaBrowserTest {

    private val server = MessengerTestServer.server

    init { signIn(51, "51" to "Dispatcher", "52" to "Fleet manager") }

    /**
     * Looked up on every call, because a tab change puts a new view in place. It can be null
     * before the browser shows one.
     */
    private fun MessengerActivity.list() = findViewById<RecyclerView>(R.id.media_browser_recycler_view)

    /**
     * A real 4×4 PNG encoded in memory, so postFile gets valid image bytes to go with the given
     * size.
     */
    private fun png(): ByteArray = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    @Test
    fun eachTabListsTheChatsMessagesOfItsKindAndATapOpensTheItem() {
        val chatId = "51_52"
        server.addGroupChat(chatId, "", "51", "52")
        server.postMessage(chatId, "52", "Shift starts at six")
        server.postMessage(chatId, "52", "Route: https://fuel.example/route")
        server.postFile(chatId, "52", "pump.png", png(), 4, 4)
        val activity = mediaBrowser("52")

        // The media tab shows the image alone (a tap opens the image viewer: ImageViewerTest).
        activity.awaitTexts { activity.list()?.findViewById<View>(R.id.photos_browser_image) != null }

        // The links tab shows the message with the link, under its author's name; a tap on the link opens it.
        activity.tab("Links")
        val texts = activity.awaitTexts { "https://fuel.example/route" in it && "Fleet manager" in it }
        assertFalse(texts.toString(), texts.any { "Shift starts at six" in it || "pump.png" in it })
        // The first child of link_list is the link's row; clicking it starts a view of the URL.
        activity.findViewById<ViewGroup>(R.id.link_list).getChildAt(0).performClick()
        assertEquals("https://fuel.example/route", shadowOf(activity).nextStartedActivity.data.toString())
    }

    /** Opens the files tab's menu of its first row: the menu's entries, and the position of Save among them (-1 without it). */
    private fun MessengerActivity.fileMenu(): Pair<ListView, Int> {
        findViewById<View>(R.id.files_browser_item_menu_button).performClick()
        val menu = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Checks each adapter item for the string Save; indexOfFirst gives -1 when no item
        // matches.
        return menu to (0 until menu.adapter.count).indexOfFirst { menu.adapter.getItem(it) == "Save" }
    }

    @Test
    fun saveInTheFilesTabsMenuDownloadsTheFileToTheDeviceDownloadsAndTheRowIsDoneOnceTheDownloadEnds() {
        server.addUser("53", "Mechanic")
        server.addGroupChat("51_53", "", "51", "53")
        server.postFile("51_53", "53", "invoice.pdf", byteArrayOf(1, 2, 3))
        val activity = mediaBrowser("53")
        activity.tab("Files")
        activity.awaitTexts { "invoice.pdf" in it }
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        // Counting requests before and after sets this test's download apart from any requests
        // already on the shadow.
        val before = downloads.requestCount
        val (menu, save) = activity.fileMenu()
        // performItemClick needs a view for the position, so the adapter builds one. The position
        // and the id are both the Save index.
        menu.performItemClick(menu.adapter.getView(save, null, menu), save, save.toLong())
        activity.awaitTexts { downloads.requestCount == before + 1 }
        // Tries ids from the request count down to 0 and keeps the first that has a request.
        val request = shadowOf((downloads.requestCount downTo 0).firstNotNullOf { downloads.getRequest(it.toLong()) })
        assertEquals("invoice.pdf", request.destination.lastPathSegment)
        // The request's URI points at the server's copy of the file; reading it must give back the
        // three posted bytes.
        assertArrayEquals(byteArrayOf(1, 2, 3), URL(request.uri.toString()).readBytes())

        // The row loads until the download manager tells that the download ended; then Save is offered again.
        val icon = activity.findViewById<ImageView>(R.id.files_browser_item_image)
        // While the download runs, the row's icon is the loading animation.
        assertEquals(R.drawable.msg_anim_loading_other, shadowOf(icon.drawable).createdFromResId)
        request.status = DownloadManager.STATUS_SUCCESSFUL
        // Marks the shadow request successful and broadcasts DOWNLOAD_COMPLETE with its id,
        // limited to this package. The row then returns to the plain file icon.
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(activity.packageName).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.id))
        awaitTrue { shadowOf(icon.drawable).createdFromResId == R.drawable.msg_ic_file_blank }
        // A Save index of 0 or more means Save is offered again.
        assertTrue(activity.fileMenu().second >= 0)
    }

    @Test
    fun searchInTheLinksTabKeepsTheMatchingMessagesAndATabWithoutItemsSaysSo() {
        val chatId = "2_51"
        server.addGroupChat(chatId, "", "51", "2")
        server.postMessage(chatId, "2", "Receipt https://fuel.example/receipt/7")
        server.postMessage(chatId, "2", "Map https://fuel.example/map")
        val activity = mediaBrowser("2")
        // The opening tab shows its empty state, since only text messages were posted.
        activity.awaitTexts { "Nothing here yet" in it }

        activity.tab("Links")
        activity.awaitTexts { it.containsAll(listOf("https://fuel.example/receipt/7", "https://fuel.example/map")) }
        activity.findViewById<EditText>(R.id.media_browser_input).setText("receipt")
        // "receipt" keeps one link; "invoice" matches neither, which gives Nothing found.
        activity.awaitTexts { "https://fuel.example/receipt/7" in it && "https://fuel.example/map" !in it }
        activity.findViewById<EditText>(R.id.media_browser_input).setText("invoice")
        activity.awaitTexts { "Nothing found" in it }
    }

    @Test
    fun aTabLeftForAnotherStopsAndLetsGoOfItsList() {
        server.addUser("54", "Cashier")
        server.addGroupChat("51_54", "", "51", "54")
        val activity = mediaBrowser("54")
        val media = activity.list()
        activity.tab("Links")
        // Waits until list() returns a different instance; the old list must then have had its
        // adapter cleared.
        activity.awaitTexts { activity.list() !== media }
        assertNull(media.adapter)
    }

    @Test
    fun theNextPageLoadsOnceTheListIsScrolledToItsEnd() {
        val chatId = "1_51"
        server.addGroupChat(chatId, "", "51", "1")
        repeat(25) { server.postMessage(chatId, "1", "Stop $it: https://fuel.example/stop/$it") }
        val activity = mediaBrowser("1")
        activity.tab("Links")
        // A page of the 20 newest, under the header of their day.
        activity.awaitTexts { "https://fuel.example/stop/24" in it && activity.list().adapter?.itemCount == 21 }
        // Scrolling to the last position, 20, loads the next page: the remaining 5 make 26 items.
        activity.list().scrollToPosition(20)
        activity.awaitTexts { activity.list().adapter?.itemCount == 26 }
    }
}
