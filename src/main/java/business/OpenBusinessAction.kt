package business

import com.yandex.messaging.metrica.MetricaEvent

/** Opens a group or department of a chat's organization. */
class OpenBusinessAction(val source: MetricaEvent, val chatId: String, val businessId: String, val name: String?)
