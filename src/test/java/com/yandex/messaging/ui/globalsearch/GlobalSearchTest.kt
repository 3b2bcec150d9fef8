/*
 * Runs the global search end to end. The chat list's button opens it, and typing finds a group
 * chat and a person by name. Opening the person's result keeps them in Recent, and Clear empties
 * Recent. Setup signs in as user 61 and adds a group chat whose only member is user 62. tap()
 * finds a result by its exact text and clicks its nearest clickable ancestor.
 */
package com.yandex.messaging.ui.globalsearch

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.yandex.messaging.activity.MessengerActivity
import com.yandex.messaging.activity.awaitTexts
import com.yandex.messaging.activity.chatList
import com.yandex.messaging.activity.component
import com.yandex.messaging.activity.signIn
import com.yandex.messaging.sdk.MessengerTestServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

/** The global search: the chat list's search button opens it, and it finds the server's chats and people by name. */
@RunWith(RobolectricTestRunner::class)
class GlobalSearchTest {

    private val server = MessengerTestServer.server

    init {
        signIn(61, "61" to "Searcher", "62" to "Quokka Keeper")
        server.addGroupChat("quokka-club", "Quokka club", "62")
    }

    /**
     * Depth-first search through the view tree for a TextView whose whole text equals text; any
     * other view gives null.
     */
    private fun View.find(text: String): TextView? = when (this) {
        is TextView -> takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    /** Taps the row (or button) of the search's results that shows [text]. */
    private fun MessengerActivity.tap(text: String) {
        var view: View = checkNotNull(findViewById<View>(R.id.global_search_results).find(text)) { "$text is not shown" }
        // The matched TextView may not be clickable, so this climbs its parents to the row. The
        // cast fails if no clickable ancestor is found before the root.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
    }

    @Test
    fun searchFindsChatsAndPeopleAndKeepsTheOneOpenedAmongRecents() {
        val activity = chatList()
        activity.awaitTexts { activity.findViewById<View>(R.id.chat_list_search_button) != null }
        activity.findViewById<View>(R.id.chat_list_search_button).performClick()
        activity.awaitTexts { activity.findViewById<View>(R.id.global_search_input) != null }

        activity.findViewById<EditText>(R.id.global_search_input).setText("quokka")
        activity.awaitTexts { listOf("Chats", "Quokka club", "People", "Quokka Keeper").all(it::contains) }

        activity.tap("Quokka Keeper")
        activity.awaitTexts { activity.findViewById<View>(R.id.chat_timeline_recycler) != null }

        // Reopened through the router because the person's timeline is now on top. Recent must
        // list only the person opened, not the chat.
        activity.component().router.openGlobalSearch()
        activity.awaitTexts { "Recent" in it && "Quokka Keeper" in it && "Quokka club" !in it }
        activity.tap("Clear")
        activity.awaitTexts { "Recent" !in it && "Quokka Keeper" !in it }
    }
}
