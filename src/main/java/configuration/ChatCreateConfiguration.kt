package configuration

import com.yandex.messaging.sdk.MessengerConfiguration

/** Whether the chat list offers to create chats and channels. */
fun MessengerConfiguration.isChatCreateEnabled(): Boolean = chatCreateEnabled
