package panelview

import unnamed.EvgenAnalytics

/** Statistics of the panel view. */
class PanelViewStat(val analytics: EvgenAnalytics)
