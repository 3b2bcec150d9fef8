package com.yandex.messaging.ui.globalsearch

import account.Uid
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.yandex.messaging.activity.MessengerActivity
import com.yandex.messaging.activity.awaitTexts
import com.yandex.messaging.activity.component
import com.yandex.messaging.activity.returnIntent
import com.yandex.messaging.auth.AuthEnvironment
import com.yandex.messaging.sdk.MessengerSdk
import com.yandex.messaging.sdk.MessengerTestServer
import com.yandex.messaging.ui.chatlist.ChatListFragment
import d6.ViewCreator
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.yandex.mobile.gasstations.R

/** The global search: the chat list's search button opens it, and it finds the server's chats and people by name. */
@RunWith(RobolectricTestRunner::class)
class GlobalSearchTest {

    private val server = MessengerTestServer.server

    init {
        server.addUser("61", "Searcher")
        server.addUser("62", "Quokka Keeper")
        server.addGroupChat("quokka-club", "Quokka club", "62")
        MessengerSdk(RuntimeEnvironment.getApplication()).onAccountChanged(Uid(AuthEnvironment.Production, 61))
    }

    private fun View.find(text: String): TextView? = when (this) {
        is TextView -> takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    /** Taps the row (or button) of the search's results that shows [text]. */
    private fun MessengerActivity.tap(text: String) {
        var view: View = checkNotNull(findViewById<View>(R.id.global_search_results).find(text)) { "$text is not shown" }
        while (!view.isClickable) view = view.parent as View
        view.performClick()
    }

    @Test
    fun searchFindsChatsAndPeopleAndKeepsTheOneOpenedAmongRecents() {
        val activity = Robolectric.buildActivity(
            MessengerActivity::class.java, returnIntent(ViewCreator.createScreen(ChatListFragment::class, null))
        ).setup().get()
        activity.awaitTexts { activity.findViewById<View>(R.id.chat_list_search_button) != null }
        activity.findViewById<View>(R.id.chat_list_search_button).performClick()
        activity.awaitTexts { activity.findViewById<View>(R.id.global_search_input) != null }

        activity.findViewById<EditText>(R.id.global_search_input).setText("quokka")
        activity.awaitTexts { listOf("Chats", "Quokka club", "People", "Quokka Keeper").all(it::contains) }

        activity.tap("Quokka Keeper")
        activity.awaitTexts { activity.findViewById<View>(R.id.chat_timeline_recycler) != null }

        activity.component().router.openGlobalSearch()
        activity.awaitTexts { "Recent" in it && "Quokka Keeper" in it && "Quokka club" !in it }
        activity.tap("Clear")
        activity.awaitTexts { "Recent" !in it && "Quokka Keeper" !in it }
    }
}
