package unnamed

/** Statistics of the daily quests view. */
class DailyQuestsViewStat(val analytics: EvgenAnalytics)
