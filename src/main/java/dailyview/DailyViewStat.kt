package dailyview

import unnamed.EvgenAnalytics

/** Statistics of the daily view. */
class DailyViewStat(val analytics: EvgenAnalytics)
