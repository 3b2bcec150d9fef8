package about

import com.yandex.messaging.metrica.MetricaEvent

/** Opens the about screen from [source]. */
class OpenAboutAction(val source: MetricaEvent.SettingsMetricaKeys)
