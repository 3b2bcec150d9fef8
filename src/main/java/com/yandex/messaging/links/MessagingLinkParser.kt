package com.yandex.messaging.links

import android.content.Intent
import com.yandex.messaging.MessengerEnvironment
import com.yandex.messaging.action.MessagingAction
import com.yandex.messaging.metrica.MetricaEvent

/**
 * Reads what an intent that starts the messenger asks: a start without a link opens the chat
 * list; a link of another app is unknown to it, whichever [environment] the messenger is in.
 */
class MessagingLinkParser(private val environment: () -> MessengerEnvironment) {
    fun parse(intent: Intent): ParsedLink = when {
        intent.data != null -> ParsedLink.Unknown
        intent.action == null || intent.action == Intent.ACTION_MAIN ->
            ParsedLink.Action(MetricaEvent.Source.Default, MessagingAction.OpenChatList, fromExternal = false)
        else -> ParsedLink.Empty
    }
}
