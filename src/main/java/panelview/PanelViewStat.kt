package panelview

import com.yandex.plus.home.analytics.evgen.EvgenAnalytics

/** Statistics of the panel view. */
class PanelViewStat(val analytics: EvgenAnalytics)
