package debugpanel

import com.yandex.messaging.metrica.MetricaEvent

/** Opens the debug panel from [source]. */
class OpenDebugPanelAction(val source: MetricaEvent.SettingsMetricaKeys)
