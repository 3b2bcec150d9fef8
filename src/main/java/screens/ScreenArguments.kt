package screens

import com.yandex.messaging.metrica.MetricaEvent

/** The messenger screen to go back to, named by the analytics event of that screen. */
class ScreenArguments(val screen: MetricaEvent)
