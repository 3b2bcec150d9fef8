package profile

import com.yandex.messaging.metrica.MetricaEvent

/** Opens the signed-in user's own profile. */
class OpenProfileAction(val source: MetricaEvent)
