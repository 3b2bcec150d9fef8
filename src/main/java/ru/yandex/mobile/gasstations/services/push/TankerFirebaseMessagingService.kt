/*
 * Passes every Firebase push and token refresh to two consumers. The AppMetrica push service is
 * called synchronously on the calling thread, while the messenger SDK call is posted to the main
 * looper, so it runs later on the main thread. The base class is called last.
 */
package ru.yandex.mobile.gasstations.services.push

import android.os.Handler
import android.os.Looper

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.yandex.messaging.sdk.MessengerSdk
import com.yandex.metrica.push.firebase.MetricaMessagingService

class TankerFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Read only inside posted lambdas, so the SDK is first created on the main thread.
     */
    private val messengerSdk = lazy { MessengerSdk(this) }

    private val handler = lazy { Handler(Looper.getMainLooper()) }

    override fun onMessageReceived(message: RemoteMessage) {
        // Each call creates a fresh MetricaMessagingService instance.
        MetricaMessagingService().processPush(this, message)
        handler.value.post {
            messengerSdk.value.onPushReceived(message)
        }
        super.onMessageReceived(message)
    }

    override fun onNewToken(token: String) {
        MetricaMessagingService().processToken(this, token)
        handler.value.post {
            messengerSdk.value.onCloudTokenRefresh()
        }
        super.onNewToken(token)
    }

    companion object {

        const val UNSET_CODE = 0

    }
}
