package com.yandex.messaging.activity

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import chatinfoscreen.ChatInfoArguments
import com.yandex.messaging.navigation.MessengerFragment
import com.yandex.messaging.navigation.lib.Screen
import com.yandex.messaging.sdk.MessengerTestServer
import com.yandex.messaging.ui.about.AboutAppFragment
import com.yandex.messaging.ui.chatinfo.ChatInfoFragment
import d6.ViewCreator
import di.ActivityComponentImpl
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.yandex.mobile.gasstations.R

/** The intent that brings the messenger activity back to [screens], the last one shown. */
fun returnIntent(vararg screens: Screen): Intent = Intent(RuntimeEnvironment.getApplication(), MessengerActivity::class.java)
    .setAction("Messenger.ReturnIntent")
    .putParcelableArrayListExtra("Messenger.ReturnIntent.Data.Screens", arrayListOf(*screens))
    .putParcelableArrayListExtra("Messenger.ReturnIntent.Data.Screen.Args", ArrayList(screens.map { it.arguments ?: Bundle() }))

/** The messenger activity brought back to its about screen, once its component is ready. */
fun startMessengerActivity(): MessengerActivity {
    MessengerTestServer.server
    val activity = Robolectric.buildActivity(
        MessengerActivity::class.java, returnIntent(ViewCreator.createScreen(AboutAppFragment::class, null))
    ).setup().get()
    for (attempt in 0 until 100) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        if (activity.componentDispatcher.currentComponent() != null) break
        Thread.sleep(20)
    }
    return activity
}

/** The messenger activity brought back to the chat info of [chatId], once it shows [row]. */
fun chatInfo(chatId: String, row: String = "Participants"): MessengerActivity {
    val screen = ViewCreator.createScreen(ChatInfoFragment::class, bundleOf(MessengerFragment.KEY_ARGS to ChatInfoArguments(chatId)))
    val activity = Robolectric.buildActivity(MessengerActivity::class.java, returnIntent(screen)).setup().get()
    activity.awaitTexts { row in it }
    return activity
}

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
