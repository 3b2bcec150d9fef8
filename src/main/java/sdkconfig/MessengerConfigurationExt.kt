package sdkconfig

import com.yandex.messaging.sdk.MessengerConfiguration

/** Whether the messenger's chats are offered, and not only its other parts: while its chat list is. */
fun MessengerConfiguration.isMessengerEnabled(): Boolean = isChatListEnabled
