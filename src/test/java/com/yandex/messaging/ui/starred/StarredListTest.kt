/*
 * Checks a chat's starred-messages list, opened from chat info or directly through
 * StarredListDeps. Only user 41's stars are listed, newest first, and each row carries the chat's
 * name. The tests also cover the empty view, a retry after a refused load, and paging of 20 rows.
 * Each test uses its own chat id on the shared server. list() finds the first RecyclerView in the
 * fragment container.
 */
package com.yandex.messaging.ui.starred

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import chatinfoscreen.ChatInfoArguments
import com.yandex.messaging.ExistingChatRequest
import com.yandex.messaging.activity.MessengerActivity
import com.yandex.messaging.activity.awaitTexts
import com.yandex.messaging.activity.openMessenger
import com.yandex.messaging.activity.screen
import com.yandex.messaging.activity.signIn
import com.yandex.messaging.sdk.MessengerTestServer
import com.yandex.messaging.ui.chatinfo.ChatInfoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R
import starredlist.StarredListDeps

/** The starred messages of a chat: the user's stars that the server keeps, newest first, page by page. */
@RunWith(RobolectricTestRunner::class)
class StarredListTest {

    private val server = MessengerTestServer.server

    // Signed in as a station manager, so that these chats stay out of the other tests' chat lists.
    init { signIn(41, "41" to "Manager") }

    /**
     * Posts the texts in order, so later texts are newer.
     */
    private fun post(chatId: String, from: String, vararg texts: String) = texts.forEach { server.postMessage(chatId, from, it) }

    private fun starredList(chatId: String) = openMessenger(screen(StarredListFragment::class, StarredListDeps(ExistingChatRequest(chatId), false)))

    /**
     * Searches depth-first and returns the view itself if it is a RecyclerView.
     */
    private fun View.recycler(): RecyclerView? = when (this) {
        is RecyclerView -> this
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).recycler() }
        else -> null
    }

    /**
     * Throws IllegalStateException while the container holds no list.
     */
    private fun MessengerActivity.list() = checkNotNull(findViewById<View>(R.id.fragment_container).recycler())

    @Test
    fun chatInfosStarredRowListsTheUsersStarredMessagesNewestFirstAndARowOpensTheChat() {
        server.addGroupChat("tips", "Station tips", "41", "2")
        post("tips", "2", "Check the tire pressure", "Free coffee today")
        post("tips", "41", "Fill up on Mondays")
        server.star("tips", "41", "Check the tire pressure")
        server.star("tips", "41", "Fill up on Mondays")
        // Another member's star is not the user's.
        server.star("tips", "2", "Free coffee today")
        val activity = openMessenger(screen(ChatInfoFragment::class, ChatInfoArguments("tips")))
        activity.awaitTexts { "Starred messages" in it }
        // Tapping this chat info button leads to the starred list asserted below.
        activity.findViewById<View>(R.id.chat_edit_button).performClick()

        val texts = activity.awaitTexts { "Check the tire pressure" in it && "Station tips" in it }
        // Filtering to the starred texts drops labels and names. "Fill up on Mondays" was posted
        // last, so newest-first puts it ahead of "Check the tire pressure".
        assertEquals(listOf("Fill up on Mondays", "Check the tire pressure"), texts.filter { it in server.starredTexts("tips", "41") })
        assertFalse("Free coffee today" in texts)
        // One "Station tips" per starred row: two rows, so the count is two.
        assertEquals(2, texts.count { it == "Station tips" })

        // Tapping the top row opens the chat, whose timeline also shows unstarred messages such as
        // "Free coffee today".
        activity.list().getChildAt(0).performClick()
        activity.awaitTexts { "Free coffee today" in it && activity.findViewById<View>(R.id.chat_timeline_recycler) != null }
    }

    @Test
    fun aChatWithoutStarsShowsTheEmptyView() {
        server.addGroupChat("quiet", "Quiet chat", "41", "2")
        post("quiet", "2", "Nothing to keep")
        // The empty view shows, and the chat's only message is not listed.
        starredList("quiet").awaitTexts { "No starred messages" in it && "Nothing to keep" !in it }
    }

    @Test
    fun aRefusedLoadOffersRetryWhichLoadsOnceTheServerAnswers() {
        // The user is not yet a member, so the server refuses the chat's stars.
        server.addGroupChat("later", "Later chat", "2")
        val activity = starredList("later")
        activity.awaitTexts { "Retry" in it && "No starred messages" !in it }

        // Adding 41 as a member lets the server answer the next load, which the Retry button then
        // asks for.
        server.addGroupChat("later", "Later chat", "41", "2")
        post("later", "2", "Welcome aboard")
        server.star("later", "41", "Welcome aboard")
        ((activity.list().getChildAt(0) as ViewGroup).getChildAt(0) as Button).performClick()
        activity.awaitTexts { "Welcome aboard" in it && "Retry" !in it }
    }

    @Test
    fun theLastRowOfAPageLoadsTheNextPage() {
        server.addGroupChat("many", "Many stars", "41", "2")
        // Notes are posted 1 to 25, so Note 25 is the newest and is listed first.
        val texts = (1..25).map { "Note $it" }
        post("many", "2", *texts.toTypedArray())
        texts.forEach { server.star("many", "41", it) }
        val activity = starredList("many")
        activity.awaitTexts { "Note 25" in it }
        // The first page holds 20 of the 25 starred notes.
        assertEquals(20, activity.list().adapter!!.itemCount)

        // Scrolling to position 19, the first page's last row, loads the remaining 5, which brings
        // the count to 25.
        activity.list().scrollToPosition(19)
        activity.awaitTexts { activity.list().adapter!!.itemCount == 25 }
        activity.list().scrollToPosition(24)
        // Note 1, the oldest, is the last row at position 24.
        activity.awaitTexts { "Note 1" in it }
    }
}
