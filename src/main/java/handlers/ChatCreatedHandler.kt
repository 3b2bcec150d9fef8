package handlers

import chatcreationinfo.ChatCreateInfoArguments
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.navigation.Router

/** Goes on from the new chat screen's "create group": the new group's form, opened from [source]. */
class ChatCreatedHandler(private val router: Router) {
    fun handle(source: MetricaEvent) = router.openChatCreateInfo(ChatCreateInfoArguments(source, channel = false))
}
