/*
 * Drives MessengerActivity under Robolectric against MessengerTestServer: each test seeds chats on
 * the server, starts the activity, then polls the screen's lists until their text passes a check.
 * rows idles the paused main looper before it reads, so posted UI work can run. await repeats rows
 * with short real sleeps, so network and database threads can deliver between checks. findRows
 * walks the view tree to the first list and reduces each row to one TextView, so a row reads as
 * its visible text, e.g. "name\nlast message" in the chat list. Checks on the chat list match by
 * containment or filter to the test's own rows.
 */
package com.yandex.messaging.activity

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.yandex.messaging.ui.chatinfo.mediabrowser.MediaBrowserFragment
import com.yandex.messaging.sdk.MessengerTestServer
import com.yandex.messaging.sdk.SdkComponentHolder
import com.yandex.messaging.ui.chatlist.ChatListFragment
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import mediabrowser.MediaBrowserDependencies
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class MessengerActivityTest {

    /**
     * Read from MessengerTestServer, not built per test.
     */
    private val server = MessengerTestServer.server

    /**
     * Adds a group chat with members "1" and "2", posts text from "2", and returns chatId so the
     * call can stand inline where an id is needed.
     */
    private fun chat(chatId: String, name: String, text: String): String {
        server.addGroupChat(chatId, name, "1", "2")
        server.postMessage(chatId, "2", text)
        return chatId
    }

    /**
     * setup() takes the activity through create, start, resume and visible before the controller
     * is returned.
     */
    private fun start(intent: Intent) = Robolectric.buildActivity(MessengerActivity::class.java, intent).setup()

    /** The rows of the first list in [this]. */
    private fun View.findRows(): List<TextView> = when (this) {
        // A timeline's row shows the message's quote, if any, over its text over its link's preview.
        is RecyclerView -> (0 until childCount).map { getChildAt(it).let { row -> (row as? ViewGroup)?.children?.first { it.visibility == View.VISIBLE } ?: row } as TextView }
        is ViewGroup -> (0 until childCount).asSequence().map { getChildAt(it).findRows() }.firstOrNull { it.isNotEmpty() }.orEmpty()
        else -> emptyList()
    }

    /** The texts of the rows of the list [list], or of the first list in the view [list]. */
    private fun MessengerActivity.rows(list: Int): List<String>? {
        // Without this idle, Robolectric's paused main looper would leave any queued or delayed UI
        // work unrun, and the tree would be read stale.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // Null when no view with id list is in the hierarchy yet, which the sign-in test relies
        // on; an empty list means the view exists but holds no rows.
        return findViewById<View>(list)?.findRows()?.map { it.text.toString() }
    }

    /**
     * Returns the first snapshot that check accepts. The bound is 1500 attempts × 20 ms sleep,
     * about 30 s of real time, plus 300 ms of looper time per attempt.
     */
    private fun MessengerActivity.await(list: Int, check: (List<String>) -> Boolean): List<String> {
        for (attempt in 0 until 1500) {
            // takeIf turns a rejected list into null, so both a missing view and a failed check
            // fall through to the next attempt.
            rows(list)?.takeIf(check)?.let { return it }
            // The real sleep lets background threads post their results to the main looper before
            // the next idle.
            Thread.sleep(20)
        }
        // The message shows the last rows read, null if the view never appeared.
        throw AssertionError("not shown: ${rows(list)}")
    }

    @Test
    fun startShowsTheServersChatsPinnedFirstThenTheLatestWhoseChatOpensItsTimelineAndBackReturns() {
        signIn(1)
        chat("fuel-receipts", "Fuel receipts", "Your receipt is ready")
        chat("station-news", "Station news", "Prices are down")
        chat("car-wash", "Car wash", "Your wash is booked")
        // Pins fuel-receipts straight in the cache database, inside a transaction on the IO
        // dispatcher, before the activity opens.
        runBlocking(Dispatchers.IO) {
            SdkComponentHolder.get(RuntimeEnvironment.getApplication()).profiles().defaultProfile().cacheStorage().database
                .transaction { it.pinnedChatsDao().setPinnedChats(listOf("fuel-receipts")) }
        }
        val activity = openMessenger()
        // Other tests' chats share the cache: of this test's chats, the pinned one is the list's first, then the latest.
        val ours = listOf("Fuel receipts\nYour receipt is ready", "Car wash\nYour wash is booked", "Station news\nPrices are down")
        // Example: rows ["Fuel receipts\n…", "Other\n…", "Car wash\n…", "Station news\n…"] pass:
        // the pinned chat is first, and filtering keeps this test's three chats in the expected
        // order; car-wash was posted last, so it comes before station-news.
        activity.await(R.id.chat_list_recycler_view) { rows -> rows.firstOrNull() == ours[0] && rows.filter { it in ours } == ours }
        // Taps the first row, which the check above proved is the pinned chat.
        activity.findViewById<RecyclerView>(R.id.chat_list_recycler_view).getChildAt(0).performClick()
        // The timeline holds just the one message posted to that chat.
        activity.await(R.id.chat_timeline_recycler) { it == listOf("Your receipt is ready") }

        // The first back pops the timeline to the chat list without finishing the activity; the
        // second, with only the list left, finishes it.
        activity.onBackPressedDispatcher.onBackPressed()
        activity.await(R.id.chat_list_recycler_view) { it.isNotEmpty() }
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun chatWhoseLastMessageIsAFileShowsTheFilesNameInTheList() {
        signIn(1)
        server.addGroupChat("fuel-invoice", "Fuel invoice", "1", "2")
        // The bytes are arbitrary; only the file's name is expected in the row, in place of
        // message text.
        server.postFile("fuel-invoice", "2", "invoice.pdf", byteArrayOf(1, 2, 3))
        // Membership rather than equality, because the list can hold other chats too.
        openMessenger().await(R.id.chat_list_recycler_view) { "Fuel invoice\ninvoice.pdf" in it }
    }

    @Test
    fun returnIntentShowsItsLastScreenOverTheOthersAlsoOnceRecreated() {
        signIn(1)
        val chatId = chat("recreated", "Recreated", "Still here")
        // The intent stacks two screens, the chat list and then the chat's timeline; the last one
        // must be on top.
        val controller = start(returnIntent(screen(ChatListFragment::class), timelineScreen(chatId)))
        controller.get().await(R.id.chat_timeline_recycler) { it == listOf("Still here") }

        // recreate() destroys and rebuilds the activity; the timeline must come back on the new
        // instance.
        val activity = controller.recreate().get()
        activity.await(R.id.chat_timeline_recycler) { it == listOf("Still here") }
        // Back from the rebuilt timeline must land on the list beneath it, so the whole stack has
        // to survive, not just its top screen.
        activity.onBackPressedDispatcher.onBackPressed()
        activity.await(R.id.chat_list_recycler_view) { it.isNotEmpty() }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun startWithoutAnAccountWaitsForTheSignIn() {
        signIn(null)
        chat("after-sign-in", "After sign-in", "Signed in at last")
        val activity = openMessenger()
        // A full second of looper time without an account must leave the chat list unbuilt; rows
        // then returns null, not an empty list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(null, activity.rows(R.id.chat_list_recycler_view))

        // The same activity must bring the list up once the account appears, without being
        // restarted.
        signIn(1)
        activity.await(R.id.chat_list_recycler_view) { "After sign-in\nSigned in at last" in it }
    }

    @Test
    fun mediaBrowserBroughtBackShowsTheLinksOfTheChatWhichOpenInTheBrowser() {
        signIn(1)
        val chatId = chat("receipts", "Receipts", "Your receipt: https://fuel.example/r/1")

        // Opens straight on the media browser, whose dependencies name the chat.
        val activity = openMessenger(screen(MediaBrowserFragment::class, MediaBrowserDependencies(chatId)))
        // It is brought back on its links tab.
        activity.awaitTexts { "https://fuel.example/r/1" in it }
        // Robolectric records the started intent instead of launching anything, so
        // nextStartedActivity carries the tapped link's Uri.
        activity.findViewById<ViewGroup>(R.id.link_list).getChildAt(0).performClick()
        assertEquals(Uri.parse("https://fuel.example/r/1"), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun linkOfAnotherAppIsRefused() {
        signIn(1)
        // An ACTION_VIEW intent for a foreign https link, aimed explicitly at MessengerActivity.
        val activity = start(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/page"))
            .setClass(RuntimeEnvironment.getApplication(), MessengerActivity::class.java)).get()
        // Waits up to 100 rounds for the activity to finish on its own, idling the looper each
        // round so its link check and toast can run.
        for (attempt in 0 until 100) {
            if (activity.isFinishing) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            Thread.sleep(20)
        }
        // The refusal must be shown as the link error toast as well as by finishing.
        assertEquals(activity.getString(R.string.messenger_link_error), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
