package ru.yandex.mobile.gasstations.services.push

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.yandex.messaging.activity.textViews
import com.yandex.messaging.sdk.MessengerActivity
import com.yandex.messaging.sdk.MessengerTestServer
import com.yandex.messaging.sdk.SdkComponentHolder
import io.appmetrica.analytics.ReportLog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.SignedInApp

/**
 * A push that reaches the app's messaging service (as the manifest registers it): AppMetrica is handed it, and the
 * messenger, signed in with the account that the app signed in, notifies the chat's news, whose tap opens the chat.
 */
@RunWith(RobolectricTestRunner::class)
class TankerFirebaseMessagingServiceTest {

    @Test
    fun aChatsPushIsHandedToAppMetricaAndNotifiesTheChatsNewMessage() = SignedInApp().use { app ->
        val server = MessengerTestServer.server
        server.addGroupChat("app-push", "Support", app.uid.toString(), "2")
        server.postMessage("app-push", "2", "Your receipt is ready")
        val push = RemoteMessage.Builder("host").setMessageId("m-1").addData("chat_id", "app-push").build()

        Robolectric.buildService(TankerFirebaseMessagingService::class.java).create().get().onMessageReceived(push)

        assertEquals("m-1", ReportLog.entries.last { it.kind == "push_message" }.name)
        val notifications = shadowOf(
            SdkComponentHolder.get(RuntimeEnvironment.getApplication()).configuration().applicationContext.getSystemService(NotificationManager::class.java)
        )
        waitFor { notifications.getNotification("app-push", 1) != null }
        val notification = notifications.getNotification("app-push", 1)
        assertEquals("Your receipt is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // It shows the sender as in a conversation, and its tap opens the chat in the messenger's chat activity.
        assertEquals("Support", NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification)!!.messages.single().person?.name.toString())
        val chat = Robolectric.buildActivity(MessengerActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
        waitFor { chat.findViewById<View>(android.R.id.content).textViews().any { it.text.toString() == "Your receipt is ready" } }
    }
}
