/*
 * Gives the app its entry points into the messenger SDK: building chat fragments, starting lazy
 * sync, and sending account changes, pushes and token refreshes to every profile. The SDK
 * component is fetched from SdkComponentHolder on first use and reused by later calls on the same
 * instance. createChatFragment needs no component, so it alone can run without building the SDK.
 */
package com.yandex.messaging.sdk

import account.Uid

import android.content.Context

import com.google.firebase.messaging.RemoteMessage
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.isolated.IsolatedChatConfig
import com.yandex.messaging.isolated.MessengerChatFragment
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.sync.CrossProfileLazySyncSubscription
import com.yandex.messaging.ui.timeline.TimelineParams

import messenger.SdkComponent

import disposable.Disposable
import com.yandex.messaging.profile.Profile

class MessengerSdk(val context: Context) {

    val sdkComponent: SdkComponent by lazy { SdkComponentHolder.get(context) }

    fun createChatFragment(
        metricaEvent: MetricaEvent,
        chatRequest: ChatRequest,
        config: IsolatedChatConfig = IsolatedChatConfig()
    ): MessengerChatFragment {
        val fragment = MessengerChatFragment()
        // The event and chat request come from TimelineParams; the chat config is then added under
        // a fixed key in the same bundle.
        val bundle = TimelineParams(metricaEvent, chatRequest, null).toBundle()
        bundle.putParcelable("chat_fragment_config_key", config)
        fragment.arguments = bundle
        return fragment
    }

    fun lazySynchronize(): Disposable {
        // A new MessengerHost is made just for its name, and its init starts another Firebase
        // token fetch.
        sdkComponent.analytics().reportEvent("tech_request_lazy_synchronize", "hostName", MessengerHost(context).hostName)
        // The caller gets the subscription as a Disposable with which to end it.
        return CrossProfileLazySyncSubscription(sdkComponent.profiles())
    }

    /** The host's account changed: each profile signs in with it, or signs out when it is null. */
    fun onAccountChanged(uid: Uid?) {
        val profiles = sdkComponent.profiles()
        if (uid != null) {
            // A non-null uid goes through MessengerSdkOnAccountChanged1, which holds it; null is
            // passed straight through below as a sign-out.
            profiles.forEachProfile(MessengerSdkOnAccountChanged1(uid))
        } else {
            profiles.forEachProfile { it.accountManager().onAccountChanged(null) }
        }
    }

    /** A push from the messenger server reached the host: the profiles learn of the news. */
    fun onPushReceived(message: RemoteMessage) {
        sdkComponent.profiles().forEachProfile { it.onPushReceived(message.data) }
    }

    fun onCloudTokenRefresh() {
        // Each profile's push token manager is told that the token changed.
        sdkComponent.profiles().forEachProfile { profile ->
            profile.pushTokenManager().onTokenRefresh()
        }
    }
}

/**
 * Per-profile callback for onAccountChanged that hands the captured non-null uid to that profile's
 * account manager.
 */
internal class MessengerSdkOnAccountChanged1(private val uid: Uid) : (Profile) -> Unit {

    override fun invoke(profile: Profile) {
        profile.accountManager().onAccountChanged(uid)
    }
}
