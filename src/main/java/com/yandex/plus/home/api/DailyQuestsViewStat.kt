package com.yandex.plus.home.api

import com.yandex.plus.home.analytics.evgen.EvgenAnalytics

/** Statistics of the daily quests view. */
class DailyQuestsViewStat(val analytics: EvgenAnalytics)
