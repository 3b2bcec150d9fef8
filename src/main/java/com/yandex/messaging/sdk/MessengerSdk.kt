package com.yandex.messaging.sdk

import android.content.Context

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.isolated.IsolatedChatConfig
import com.yandex.messaging.isolated.MessengerChatFragment
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.sync.CrossProfileLazySyncSubscription
import com.yandex.messaging.ui.timeline.TimelineParams

import messenger.SdkComponent

import util.Disposable

class MessengerSdk(val context: Context) {

    /**
     * Resolved on first use from the process-wide holder, so all instances share one component.
     */
    val sdkComponent: SdkComponent by lazy { SdkComponentHolder.get(context) }

    fun createChatFragment(
        metricaEvent: MetricaEvent,
        chatRequest: ChatRequest,
        config: IsolatedChatConfig = IsolatedChatConfig()
    ): MessengerChatFragment {
        val fragment = MessengerChatFragment()
        val bundle = TimelineParams(metricaEvent, chatRequest, null).toBundle()
        // The config travels in the fragment arguments, so it survives fragment recreation.
        bundle.putParcelable("chat_fragment_config_key", config)
        fragment.arguments = bundle
        return fragment
    }

    fun lazySynchronize(): Disposable {
        // Creating a MessengerHost here also registers another Firebase token listener.
        sdkComponent.analytics().reportEvent("tech_request_lazy_synchronize", "hostName", MessengerHost(context).hostName)
        return CrossProfileLazySyncSubscription(sdkComponent.profiles())
    }

    /**
     * Notifies every profile, not only the active one, of the new token.
     */
    fun onCloudTokenRefresh() {
        sdkComponent.profiles().forEachProfile { profile ->
            profile.pushTokenManager().onTokenRefresh()
        }
    }
}
