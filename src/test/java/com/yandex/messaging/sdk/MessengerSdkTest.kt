/*
 * Tests the SDK's chat screen, hosted in a plain AppCompatActivity and backed by the shared test
 * server: sending, attaching, sign-in and sign-out, refused messages, pushes and mutes.
 * supportChat makes a chat on the server with a greeting from support. showChat starts a new
 * activity, hands the SDK the account and adds the chat fragment with commitNow. shownMessages and
 * awaitMessages read the timeline's rows, polling with 20 ms sleeps for up to 500 rounds, and
 * awaitNotification does the same for the SDK's notifications. The server is shared by all tests,
 * so each test uses a chat id of its own.
 */
package com.yandex.messaging.sdk

import account.Uid
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.yandex.messaging.ChatRequests
import com.yandex.messaging.activity.awaitTrue
import com.yandex.messaging.auth.AuthEnvironment
import dependencies.AppDependencies
import di.AppComponentImpl
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.yandex.mobile.gasstations.R
import screens.ChatScreen
import com.yandex.messaging.internal.actions.ChatActions

@RunWith(RobolectricTestRunner::class)
class MessengerSdkTest {

    /**
     * A getter, so each access sets the URL properties again before the SDK's component may be
     * built.
     */
    private val server get() = MessengerTestServer.server

    private val greeting = "How can we help?"

    /**
     * Uid 1, which matches the server's user "1", the driver.
     */
    private val driver = Uid(AuthEnvironment.Production, 1)

    /** A new chat of the driver with support, who has greeted the driver. */
    private fun supportChat(chatId: String, vararg members: String = arrayOf("1", "2")): String {
        server.addGroupChat(chatId, "Support", *members)
        server.postMessage(chatId, "2", greeting)
        return chatId
    }

    /** Opens the app's chat screen on a new chat with support. */
    private fun openChat(chatId: String, vararg members: String = arrayOf("1", "2")): AppCompatActivity {
        supportChat(chatId, *members)
        return showChat(chatId)
    }

    /** Opens the app's chat screen on a chat as the server has it now, signed in as [uid]. */
    private fun showChat(chatId: String, uid: Uid? = driver): AppCompatActivity {
        // A new activity on each call, so a second showChat builds a fresh screen that can only
        // show what the SDK kept or loads again.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // With a null uid the SDK gets no account.
        MessengerSdk(activity).onAccountChanged(uid)
        val fragment = ChatScreen(ChatRequests.existing(chatId), "Support").createFragment(activity.supportFragmentManager.fragmentFactory)
        // commitNow, so that the fragment's views exist when this returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    private fun AppCompatActivity.shownMessages(): List<String> {
        // Runs the pending main-looper tasks, so that the RecyclerView has laid out the current
        // data.
        shadowOf(Looper.getMainLooper()).idle()
        val timeline = findViewById<RecyclerView>(R.id.chat_timeline_recycler)
        // A message's row shows its quote, if any, over its text over its link's preview.
        return (0 until timeline.childCount).map { ((timeline.getChildAt(it) as ViewGroup).children.first { it.visibility == View.VISIBLE } as TextView).text.toString() }
    }

    private fun AppCompatActivity.awaitMessages(expected: List<String>) {
        // About 10 s of real time; each shownMessages call also idles the looper.
        for (attempt in 0 until 500) {
            if (shownMessages() == expected) return
            Thread.sleep(20)
        }
        // Ends with an assertion, so a failure shows the expected and the shown lists.
        assertEquals(expected, shownMessages())
    }

    /** The SDK posts with the context of the application that it was built for. */
    private fun notifications() = shadowOf(
        SdkComponentHolder.get(RuntimeEnvironment.getApplication()).configuration().applicationContext
            .getSystemService(NotificationManager::class.java)
    )

    private fun awaitNotification(chatId: String): Notification {
        for (attempt in 0 until 500) {
            // Notifications are looked up by the chat id as their tag and 1 as their id.
            notifications().getNotification(chatId, 1)?.let { return it }
            Thread.sleep(20)
        }
        return checkNotNull(notifications().getNotification(chatId, 1)) { "no notification of $chatId" }
    }

    @Test
    fun chatShowsWhatItStoredWhenTheServerRefusesItsHistory() {
        openChat("kept").awaitMessages(listOf(greeting))
        // The chat is declared again with support alone. The second screen must still show the
        // greeting that the SDK stored from the first one.
        server.addGroupChat("kept", "Support", "2")
        showChat("kept").awaitMessages(listOf(greeting))
    }

    @Test
    fun sentMessageIsWhatHistoryReturns() {
        val activity = openChat("sent")
        activity.awaitMessages(listOf(greeting))
        activity.findViewById<EditText>(R.id.chat_input_text).setText("  The pump is stuck ")
        activity.findViewById<TextView>(R.id.chat_input_send).performClick()
        activity.awaitMessages(listOf(greeting, "The pump is stuck"))
        // The spaces around the text are trimmed before sending, and the input is cleared.
        assertEquals("", activity.findViewById<EditText>(R.id.chat_input_text).text.toString())
    }

    @Test
    fun messageSentJustBeforeTheChatIsLeftShowsOnceWhenItIsOpenedAgain() {
        val activity = openChat("left-at-once")
        activity.awaitMessages(listOf(greeting))
        activity.findViewById<EditText>(R.id.chat_input_text).setText("Pump 4, please")
        activity.findViewById<TextView>(R.id.chat_input_send).performClick()
        // Left at once, before the send has begun.
        activity.supportFragmentManager.run { beginTransaction().remove(findFragmentById(android.R.id.content)!!).commitNow() }
        // Waits until the send reaches the server although the screen is gone.
        awaitTrue { "Pump 4, please" in server.texts("left-at-once") }
        showChat("left-at-once").awaitMessages(listOf(greeting, "Pump 4, please"))
        // Exactly once on the server too, with no duplicate.
        assertEquals(listOf(greeting, "Pump 4, please"), server.texts("left-at-once"))
    }

    /** Picks [file] to attach to the message being written. */
    private fun AppCompatActivity.attach(file: File) {
        findViewById<View>(R.id.chat_input_attach).performClick()
        // The attach button must start a GET_CONTENT picker for a result, and the file's URI is
        // fed back as that result.
        val picker = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(this).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Null while the attach panel is hidden; otherwise its two lines, e.g. "Send image" and the
     * file name.
     */
    private fun AppCompatActivity.attachPanelTexts() = findViewById<View>(R.id.chat_preview_attach_container).takeIf { it.isShown }?.let {
        listOf(it.findViewById<TextView>(R.id.chat_input_panel_first_line).text.toString(), it.findViewById<TextView>(R.id.chat_input_panel_second_line).text.toString())
    }

    @Test
    fun attachedImageIsShownOverTheInputThenUploadedAndSentToTheChat() {
        val activity = openChat("attached")
        activity.awaitMessages(listOf(greeting))
        assertNull(activity.attachPanelTexts())
        activity.attach(File(activity.cacheDir, "pump.png").apply { writeBytes(byteArrayOf(1, 2, 3)) })
        assertEquals(listOf("Send image", "pump.png"), activity.attachPanelTexts())
        // The send click hides the panel at once; the upload goes on in the background.
        activity.findViewById<TextView>(R.id.chat_input_send).performClick()
        assertNull(activity.attachPanelTexts())
        // Polls the server while idling the looper, so that main-thread steps of the upload can
        // run.
        for (attempt in 0 until 500) {
            if (server.lastFile("attached") != null) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // lastFile gives a pair of the file's kind and its bytes.
        assertEquals("image", server.lastFile("attached")?.first)
        assertArrayEquals(byteArrayOf(1, 2, 3), server.lastFile("attached")?.second)
        // Under its name, which the image viewer's forward hands on.
        assertEquals("pump.png", server.fileNames("attached").last())
    }

    @Test
    fun removedAttachmentIsNotSentButTheTextIs() {
        val activity = openChat("attach-removed")
        activity.awaitMessages(listOf(greeting))
        activity.attach(File(activity.cacheDir, "receipt.txt").apply { writeText("paid") })
        assertEquals(listOf("Send file", "receipt.txt"), activity.attachPanelTexts())
        // The clear button drops the attachment but keeps the screen ready to send text.
        activity.findViewById<View>(R.id.chat_input_clear).performClick()
        assertNull(activity.attachPanelTexts())
        activity.findViewById<EditText>(R.id.chat_input_text).setText("Never mind")
        activity.findViewById<TextView>(R.id.chat_input_send).performClick()
        activity.awaitMessages(listOf(greeting, "Never mind"))
    }

    @Test
    fun sentFileShowsInTheChatAsItsName() {
        val activity = openChat("file-sent")
        activity.awaitMessages(listOf(greeting))
        activity.attach(File(activity.cacheDir, "receipt.txt").apply { writeText("paid") })
        activity.findViewById<TextView>(R.id.chat_input_send).performClick()
        // A file message shows as its name in the timeline.
        activity.awaitMessages(listOf(greeting, "receipt.txt"))
        for (attempt in 0 until 500) {
            if (server.lastFile("file-sent") != null) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("file", server.lastFile("file-sent")?.first)
        // Shown again from the history that the server gives back.
        showChat("file-sent").awaitMessages(listOf(greeting, "receipt.txt"))
    }

    @Test
    fun messageWrittenBeforeSignInIsSentOnceSignedIn() {
        // supportChat returns the chat id, and the screen opens with no account.
        val activity = showChat(supportChat("signed-in-later"), uid = null)
        activity.findViewById<EditText>(R.id.chat_input_text).setText("Where is my order?")
        activity.findViewById<TextView>(R.id.chat_input_send).performClick()
        // Before sign-in only the local message shows; the server's greeting isn't loaded yet.
        activity.awaitMessages(listOf("Where is my order?"))
        MessengerSdk(activity).onAccountChanged(driver)
        // After sign-in the history loads, and the sent message follows the greeting.
        activity.awaitMessages(listOf(greeting, "Where is my order?"))
    }

    @Test
    fun signingOutOfTheAppSignsTheMessengerOut() {
        val activity = openChat("signed-out")
        activity.awaitMessages(listOf(greeting))
        // The cast to the implementation reaches authManager.
        val authManager = (AppDependencies.appComponent() as AppComponentImpl).authManager()
        // Waits until the app has an account state, so that logout has one to drop.
        awaitTrue { authManager.getAccountState() != null }
        runBlocking { authManager.logout(dropToken = false) }
        shadowOf(Looper.getMainLooper()).idle()
        // After the app's logout, the SDK's default profile has no user component.
        assertNull(SdkComponentHolder.get(activity).profiles().defaultProfile().userComponentHolder.userComponent())
    }

    @Test
    fun refusedMessageGoesBackToTheInput() {
        // Support is the only member, so the driver's message is refused.
        val activity = openChat("refused", "2")
        // Called for its looper idle, so that the screen does its first work.
        activity.shownMessages()
        activity.findViewById<EditText>(R.id.chat_input_text).setText("Hello?")
        activity.findViewById<TextView>(R.id.chat_input_send).performClick()
        for (attempt in 0 until 500) {
            if (activity.findViewById<EditText>(R.id.chat_input_text).text.isNotEmpty()) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("Hello?", activity.findViewById<EditText>(R.id.chat_input_text).text.toString())
        // Neither the refused message nor the greeting shows, since the driver isn't a member.
        assertEquals(emptyList<String>(), activity.shownMessages())
    }

    @Test
    fun refusedMessageLeavesTheNewDraftInTheInput() {
        val activity = openChat("refused-draft", "2")
        activity.shownMessages()
        val input = activity.findViewById<EditText>(R.id.chat_input_text)
        input.setText("Hello?")
        activity.findViewById<TextView>(R.id.chat_input_send).performClick()
        input.setText("Anyone?")
        // The refused message shows as pending, then goes; the input is read a while after.
        var left = 500
        var pending = false
        while (--left > 0 && input.text.toString() == "Anyone?") {
            // Once the pending message has shown and then gone, at most 25 rounds are left. If it
            // goes at round 150, left drops from 350 to 25, and about 24 more rounds of 20 ms
            // follow before the input is read.
            if (activity.shownMessages().isNotEmpty()) pending = true else if (pending) left = minOf(left, 25)
            Thread.sleep(20)
        }
        assertEquals("Anyone?", input.text.toString())
    }

    @Test
    fun pushOfTheChatShowsItsNewMessage() {
        val activity = openChat("pushed")
        activity.awaitMessages(listOf(greeting))
        server.postMessage("pushed", "2", "Fixed")
        // A push of another chat must not refresh this one, so 300 ms later only the greeting
        // shows.
        MessengerSdk(activity).onPushReceived(RemoteMessage.Builder("host").addData("chat_id", "other").build())
        Thread.sleep(300)
        assertEquals(listOf(greeting), activity.shownMessages())
        // A push of the open chat brings its new message in.
        MessengerSdk(activity).onPushReceived(RemoteMessage.Builder("host").addData("chat_id", "pushed").build())
        activity.awaitMessages(listOf(greeting, "Fixed"))
        // The open chat's push was handled before its message showed; a later push of a chat not on screen is notified.
        MessengerSdk(activity).onPushReceived(RemoteMessage.Builder("host").addData("chat_id", supportChat("elsewhere")).build())
        awaitNotification("elsewhere")
        // The open chat's push has made no notification.
        assertNull(notifications().getNotification("pushed", 1))
    }

    @Test
    fun aMutedChatsPushShowsNoNotificationAndAnUnmutedOnesDoes() {
        val activity = openChat("mute-open")
        activity.awaitMessages(listOf(greeting))
        val muted = ChatRequests.existing(supportChat("muted"))
        // Muted and unmuted as the chat info's Notifications switch does it, in the user's chat_mutings at the server.
        val actions = ChatActions(SdkComponentHolder.get(activity).profiles().defaultProfile())
        // Reads the entry for chat "muted" in user 1's chat_mutings bucket. Only an explicit true
        // counts, so a missing entry means unmuted.
        fun isMuted() = server.bucketValue("1", "chat_mutings")?.getAsJsonObject("muted")?.get("mute")?.asBoolean == true
        actions.setChatNotificationsEnabled(muted, false)
        awaitTrue(::isMuted)
        MessengerSdk(activity).onPushReceived(RemoteMessage.Builder("host").addData("chat_id", "muted").build())
        // The later chat's notification and the 300 ms after it give the muted chat's push, sent
        // first, time to have been handled.
        MessengerSdk(activity).onPushReceived(RemoteMessage.Builder("host").addData("chat_id", supportChat("not-muted")).build())
        awaitNotification("not-muted")
        Thread.sleep(300)
        assertNull(notifications().getNotification("muted", 1))

        actions.setChatNotificationsEnabled(muted, true)
        awaitTrue { !isMuted() }
        MessengerSdk(activity).onPushReceived(RemoteMessage.Builder("host").addData("chat_id", "muted").build())
        // Once unmuted, the same push makes a notification.
        awaitNotification("muted")
    }
}
