package bubble

import com.yandex.plus.home.analytics.evgen.EvgenAnalytics

/** Statistics of the communication bubble. */
class CommunicationBubbleStat(val analytics: EvgenAnalytics)
