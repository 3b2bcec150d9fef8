package participants

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.metrica.MetricaEvent

/** The chat that [request] makes, opened from [source], whose members are still to be chosen. */
class CreateChatAction(val source: MetricaEvent, val request: ChatRequest)
