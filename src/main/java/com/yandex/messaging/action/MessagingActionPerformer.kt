package com.yandex.messaging.action

import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.navigation.Router

/** Does what an action asks, through the activity's router. */
class MessagingActionPerformer(private val router: Router) {
    fun perform(source: MetricaEvent.Source, action: MessagingAction) {
        when (action) {
            MessagingAction.NoAction -> Unit
            MessagingAction.OpenChatList -> router.openChatList(source)
        }
    }
}
