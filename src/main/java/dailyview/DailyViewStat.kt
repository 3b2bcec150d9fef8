package dailyview

import com.yandex.plus.home.analytics.evgen.EvgenAnalytics

/** Statistics of the daily view. */
class DailyViewStat(val analytics: EvgenAnalytics)
