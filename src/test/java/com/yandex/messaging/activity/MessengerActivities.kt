package com.yandex.messaging.activity

import account.Uid
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import chatinfoscreen.ChatInfoArguments
import com.yandex.messaging.auth.AuthEnvironment
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.navigation.MessengerFragment
import com.yandex.messaging.navigation.lib.Screen
import com.yandex.messaging.sdk.MessengerSdk
import com.yandex.messaging.sdk.MessengerTestServer
import com.yandex.messaging.ui.about.AboutAppFragment
import com.yandex.messaging.ui.chatinfo.ChatInfoFragment
import com.yandex.messaging.ui.chatinfo.ContactInfoFragment
import com.yandex.messaging.ui.chatlist.ChatListFragment
import com.yandex.messaging.ui.timeline.ChatTimelineFragment
import contactinfo.ContactInfoArgs
import com.yandex.messaging.navigation.ViewCreator
import di.ActivityComponentImpl
import java.time.Duration
import kotlin.reflect.KClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.yandex.mobile.gasstations.R

/** The intent that brings the messenger activity back to [screens], the last one shown. */
fun returnIntent(vararg screens: Screen): Intent = Intent(RuntimeEnvironment.getApplication(), MessengerActivity::class.java)
    .setAction("Messenger.ReturnIntent")
    .putParcelableArrayListExtra("Messenger.ReturnIntent.Data.Screens", arrayListOf(*screens))
    .putParcelableArrayListExtra("Messenger.ReturnIntent.Data.Screen.Args", ArrayList(screens.map { it.arguments ?: Bundle() }))

/** Signs the messenger in as the user [uid] (out, with null), once the test server also has the users [users] (id to name). */
fun signIn(uid: Long?, vararg users: Pair<String, String>) {
    MessengerTestServer.server.run { users.forEach { (id, name) -> addUser(id, name) } }
    MessengerSdk(RuntimeEnvironment.getApplication()).onAccountChanged(uid?.let { Uid(AuthEnvironment.Production, it) })
}

/** The messenger's screen of the fragment [type], with its arguments [args]. */
fun screen(type: KClass<out MessengerFragment<*>>, args: Any? = null): Screen =
    ViewCreator.createScreen(type, args?.let { bundleOf(MessengerFragment.KEY_ARGS to it) })

/** The timeline screen of the chat [chatId]. */
fun timelineScreen(chatId: String) = ViewCreator.createScreen(ChatTimelineFragment::class, bundleOf(ChatTimelineFragment.KEY_CHAT_ID to chatId))

/** The messenger activity, set up: brought back to [screens] (the last one shown), or with none, started plainly (on the chat list). */
fun openMessenger(vararg screens: Screen): MessengerActivity = Robolectric.buildActivity(
    MessengerActivity::class.java,
    if (screens.isEmpty()) Intent(RuntimeEnvironment.getApplication(), MessengerActivity::class.java) else returnIntent(*screens),
).setup().get()

/** The messenger activity brought back to the chat list. */
fun chatList() = openMessenger(screen(ChatListFragment::class))

/** The messenger activity brought back to the timeline of the chat [chatId]. */
fun timeline(chatId: String) = openMessenger(timelineScreen(chatId))

/** The messenger activity brought back to its about screen, once its component is ready. */
fun startMessengerActivity(): MessengerActivity {
    MessengerTestServer.server
    val activity = openMessenger(screen(AboutAppFragment::class))
    for (attempt in 0 until 100) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        if (activity.componentDispatcher.currentComponent() != null) break
        Thread.sleep(20)
    }
    return activity
}

/** The messenger activity brought back to the chat info of [chatId], once it shows [row]. */
fun chatInfo(chatId: String, row: String = "Participants"): MessengerActivity {
    val activity = openMessenger(screen(ChatInfoFragment::class, ChatInfoArguments(chatId)))
    activity.awaitTexts { row in it }
    return activity
}

/** Taps the chat info's participants row. */
fun MessengerActivity.tapParticipants() = (findViewById<View>(R.id.channel_info_participants_text).parent as View).performClick()

/** The media browser opened from the contact info of [userId] (of the private chat with them). */
fun mediaBrowser(userId: String) = openMessenger(screen(ContactInfoFragment::class, ContactInfoArgs(MetricaEvent.ChatInfo, null, userId))).openMediaBrowser()

/** Opens the media browser by the contact info's row, once the contact info shows it. */
fun MessengerActivity.openMediaBrowser(): MessengerActivity {
    awaitTexts { "Media, files and links" in it }
    findViewById<View>(R.id.media_browser).performClick()
    awaitTexts { it.containsAll(listOf("Media", "Links")) }
    return this
}

/** Taps the media browser's tab [title]. */
fun MessengerActivity.tab(title: String) = findViewById<ViewGroup>(R.id.media_browser_tabs).children.first { (it as TextView).text == title }.performClick()

fun MessengerActivity.component() = componentDispatcher.currentComponent() as ActivityComponentImpl

/** The texts that the activity's screen shows now. */
fun MessengerActivity.shownTexts(): List<String> {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    return findViewById<ViewGroup>(R.id.fragment_container).shownTexts()
}

private fun View.shownTexts(): List<String> = when {
    !isShown -> emptyList()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTexts() }
    else -> emptyList()
}

/** The texts of the activity's screen, once they pass [check]. */
fun MessengerActivity.awaitTexts(check: (List<String>) -> Boolean): List<String> {
    for (attempt in 0 until 500) {
        shownTexts().takeIf(check)?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("not shown: ${shownTexts()}")
}

/** Idles the main looper until [check] passes. */
fun awaitTrue(check: () -> Boolean) {
    for (attempt in 0 until 300) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (check()) return
        Thread.sleep(20)
    }
    throw AssertionError("not reached")
}

/** Taps the row of the user named [name] in the user picker's list. */
fun MessengerActivity.tapUser(name: String) {
    val users = generateSequence(findViewById<View>(R.id.user_item_display_name)) { it.parent as? View }
        .first { it.parent is RecyclerView }.parent as RecyclerView
    (0 until users.childCount).map(users::getChildAt)
        .first { it.findViewById<TextView>(R.id.user_item_display_name).text == name }.performClick()
}

/** The text views under this view. */
fun View.textViews(): List<TextView> = when (this) {
    is TextView -> listOf(this)
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).textViews() }
    else -> emptyList()
}
