package messenger

import android.content.Context
import android.content.pm.ApplicationInfo
import com.yandex.messaging.MessengerAccountSource
import com.yandex.messaging.sdk.MessagingConfiguration

/** What the host hands the messenger SDK: its context, accounts, push token, settings and screens. */
class MessengerSdkConfiguration(
    val applicationContext: Context,
    val hostInfoProvider: HostInfoProvider,
    val accountProvider: MessengerAccountSource,
    val pushTokenProvider: PushTokenProvider?,
    val messagingConfiguration: MessagingConfiguration,
    val chatIntentProvider: ChatIntentProvider,
    val hostResources: HostResources,
) {
    /** A debuggable host build turns the SDK's soft asserts and debug logs on. */
    val isDebug: Boolean
        get() = applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
