package configuration

import com.yandex.messaging.sdk.MessengerConfiguration

/** Whether the host restricts whom the user may write to; this host does not. */
fun MessengerConfiguration.hasRestrictions(): Boolean = false
