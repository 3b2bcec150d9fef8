/*
 * Robolectric tests that build chats on the shared test server, open a chat's timeline as user 43,
 * long-tap a message and drive the dialog that opens, then check the server's state and the
 * timeline. The openMenu and await helpers poll the main looper in steps of 100 ms of looper time,
 * with a 20 ms real sleep between steps, for up to 500 rounds, and throw when their check never
 * passes. The texts helper gathers only shown TextViews, so hidden rows and hidden menu items
 * don't count. Each action reopens the menu, and the check given to openMenu waits until the menu
 * shows the state left by the step before.
 */
package com.yandex.messaging.internal.view.messagemenu

import android.app.DownloadManager
import android.content.ClipboardManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.yandex.messaging.activity.MessengerActivity
import com.yandex.messaging.activity.awaitTexts
import com.yandex.messaging.activity.signIn
import com.yandex.messaging.activity.timeline
import com.yandex.messaging.sdk.MessengerTestServer
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.yandex.mobile.gasstations.R

/** The menu that a long tap on a message of a chat's timeline opens, and what its actions do on the server. */
@RunWith(RobolectricTestRunner::class)
class MessageMenuTest {

    /**
     * Read once per test instance; reading MessengerTestServer.server also points the SDK's API,
     * file and socket URL system properties at the shared server.
     */
    private val server = MessengerTestServer.server

    // Signed in as a station attendant, so that these chats stay out of the other tests' chat lists.
    init { signIn(43, "43" to "Attendant") }

    /**
     * Depth-first in child order; a view that is not shown is skipped together with its whole
     * subtree, so a hidden parent hides shown-looking children too.
     */
    private fun View.texts(): List<TextView> = when {
        !isShown -> emptyList()
        this is TextView -> listOf(this)
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** Long-taps the message and waits for its menu to show what [check] wants. */
    private fun MessengerActivity.openMenu(text: String, check: (List<String>) -> Boolean): List<TextView> {
        // Waits until the message is on screen, since the first call below throws
        // NoSuchElementException when no shown TextView has exactly this text.
        awaitTexts { text in it }
        findViewById<View>(R.id.chat_timeline_recycler).texts().first { it.text.toString() == text }.performLongClick()
        // 500 rounds give up to 50 s of looper time, and at least 10 s of real sleep, before
        // giving up.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // With no dialog yet, or a dismissed one, the list is empty, so a check such as
            // "Delete" in it fails and the loop goes on.
            val shown = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.texts().orEmpty()
            // The TextViews, not their strings, are returned so that the caller can tap one of
            // them.
            if (check(shown.map { it.text.toString() })) return shown
            Thread.sleep(20)
        }
        error("the menu of \"$text\" never passed its check")
    }

    /**
     * Exact text match on the first such view; throws NoSuchElementException when the item is
     * absent.
     */
    private fun List<TextView>.tap(item: String) = first { it.text.toString() == item }.performClick()

    /**
     * The same polling as openMenu, for a condition with no dialog involved.
     */
    private fun await(check: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (check()) return
            Thread.sleep(20)
        }
        error("never happened")
    }

    @Test
    fun ownMessageIsCopiedStarredPinnedAndDeletedFromItsMenu() {
        server.addGroupChat("shift", "Shift chat", "43", "2")
        // The signed-in user 43 is an admin of this chat, and the test expects Delete and Pin on
        // its own message.
        server.addAdmin("shift", "43")
        server.postMessage("shift", "2", "Pump 2 is out of order")
        server.postMessage("shift", "43", "Fixed by noon")
        val activity = timeline("shift")

        // Waiting for "Delete" makes sure the menu is fully shown before Copy is tapped.
        activity.openMenu("Fixed by noon") { "Delete" in it }.tap("Copy")
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals("Fixed by noon", clipboard.primaryClip!!.getItemAt(0).text)

        activity.openMenu("Fixed by noon") { "Add to starred" in it }.tap("Add to starred")
        await { server.starredTexts("shift", "43") == listOf("Fixed by noon") }
        // "Remove from starred" in place of "Add to starred" shows that the star reached the menu
        // before Pin is tapped.
        activity.openMenu("Fixed by noon") { "Remove from starred" in it }.tap("Pin")
        await { server.pinnedText("shift") == "Fixed by noon" }

        activity.openMenu("Fixed by noon") { "Delete" in it }.tap("Delete")
        val texts = activity.awaitTexts { "Fixed by noon" !in it }
        assert("Pump 2 is out of order" in texts)
        // Deleting the pinned message also clears the chat's pin on the server.
        assertEquals(null, server.pinnedText("shift"))
    }

    @Test
    fun fileMessagesDownloadSavesItsFileToTheDeviceDownloads() {
        server.addGroupChat("docs", "Docs chat", "43", "2")
        server.postFile("docs", "2", "shift-plan.pdf", byteArrayOf(4, 5, 6))
        val activity = timeline("docs")
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        // Counted before the tap, so that exactly one new request can be awaited.
        val before = downloads.requestCount
        // The menu shows what the message allows at once, not a part of it first.
        val menu = activity.openMenu("shift-plan.pdf") { "Copy" in it }
        // containsAll, not equality: the menu may offer more items than these.
        assertTrue(menu.map { it.text.toString() }.containsAll(listOf("Reply", "Add to starred", "Download")))
        menu.tap("Download")
        await { downloads.requestCount == before + 1 }
        // Tries ids from requestCount down to 0 and takes the first with a request, i.e. the
        // highest existing id; with requestCount 3 it tries 3, then 2, 1 and 0.
        val request = shadowOf((downloads.requestCount downTo 0).firstNotNullOf { downloads.getRequest(it.toLong()) })
        assertEquals("shift-plan.pdf", request.destination.lastPathSegment)
        // Reads the requested URI over the network, so the download address must serve the posted
        // bytes 4, 5, 6.
        assertArrayEquals(byteArrayOf(4, 5, 6), URL(request.uri.toString()).readBytes())
    }

    @Test
    fun anotherMembersMessageOffersNoDeleteAndPinAndReplyOnlyWhereTheChatLetsMembers() {
        server.addGroupChat("crew", "Crew chat", "43", "2")
        server.postMessage("crew", "2", "Coffee machine works")
        val activity = timeline("crew")
        // With no admin rights and default member rights, another member's message offers Reply
        // but neither Delete nor Pin.
        val menu = activity.openMenu("Coffee machine works") { "Add to starred" in it }.map { it.text.toString() }
        assertFalse("Delete" in menu)
        assertFalse("Pin" in menu)
        assertTrue("Reply" in menu)
        // Dismissed so that openMenu reads the new dialog: it reads only the latest dialog, and
        // only while that dialog shows.
        ShadowDialog.getLatestDialog().dismiss()

        // Members may now pin but not write, so the menu should gain Pin and lose Reply.
        server.setMemberRights("crew", mapOf("pin_message" to true, "write" to false))
        // Waiting for "Pin" also waits for the changed rights to reach the client.
        val rights = activity.openMenu("Coffee machine works") { "Pin" in it }.map { it.text.toString() }
        assertFalse("Delete" in rights)
        assertFalse("Reply" in rights)
    }

    @Test
    fun replyQuotesTheMessageAboveTheInputAndTheSentMessageCarriesTheQuote() {
        // User 701 is named, so that the timeline's quote can show the sender's name.
        server.addUser("701", "Depot Dispatcher")
        server.addGroupChat("relay", "Relay chat", "43", "701")
        server.postMessage("relay", "701", "Who takes the night shift?")
        val activity = timeline("relay")
        activity.openMenu("Who takes the night shift?") { "Reply" in it }.tap("Reply")
        val quote = activity.findViewById<TextView>(R.id.chat_quote_text)
        await { quote.isShown && quote.text.toString() == "Who takes the night shift?" }

        activity.findViewById<EditText>(R.id.chat_input_text).setText("I do")
        activity.findViewById<View>(R.id.chat_input_send).performClick()
        // Checked at once after the send click, without waiting.
        assertFalse(quote.isShown)
        await { server.quotedText("relay", "I do") == "Who takes the night shift?" }
        // The timeline shows the reply with its quote, as the server's history gives it back, by the sender's name.
        await {
            activity.findViewById<View>(R.id.chat_timeline_recycler).texts()
                .any { it.id == R.id.chat_timeline_quote && it.text.toString() == "Depot Dispatcher: Who takes the night shift?" }
        }
    }

    @Test
    fun aReactionChosenInTheMenuIsCountedUnderTheMessageAndEachMemberKeepsOne() {
        server.addGroupChat("pumps", "Pumps chat", "43", "2")
        server.postMessage("pumps", "2", "Diesel is back")
        // User 2 reacts with reaction 1; the expectations below pair 1 with 👍 and 2 with ❤️.
        server.react("pumps", "2", "Diesel is back", 1)
        val activity = timeline("pumps")
        // Text of the first shown reactions view; with none shown, ?.text is null and toString
        // gives the string "null", so the checks below keep polling.
        val reactions = { activity.findViewById<View>(R.id.chat_timeline_recycler).texts().firstOrNull { it.id == R.id.chat_timeline_reactions }?.text.toString() }

        // Waiting for "👍 1" makes sure the menu shows the reactions already counted.
        activity.openMenu("Diesel is back") { "👍 1" in it }.tap("❤️")
        // Counts by reaction: 👍 from user 2 and ❤️ from user 43, one each.
        await { server.reactionCounts("pumps", "Diesel is back") == mapOf(1 to 1, 2 to 1) }
        await { reactions() == "👍 1  ❤️ 1" }

        // Another reaction takes the place of the member's own; tapping one's own takes it back.
        activity.openMenu("Diesel is back") { "❤️ 1" in it }.tap("👍 1")
        // 43's ❤️ became a 👍: 👍 now counts 2 and ❤️ is gone from the map.
        await { server.reactionCounts("pumps", "Diesel is back") == mapOf(1 to 2) }
        await { reactions() == "👍 2" }
        activity.openMenu("Diesel is back") { "👍 2" in it }.tap("👍 2")
        // Only user 2's 👍 is left.
        await { server.reactionCounts("pumps", "Diesel is back") == mapOf(1 to 1) }
        await { reactions() == "👍 1" }
    }
}
