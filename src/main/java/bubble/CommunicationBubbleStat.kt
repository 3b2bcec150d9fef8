package bubble

import unnamed.EvgenAnalytics

/** Statistics of the communication bubble. */
class CommunicationBubbleStat(val analytics: EvgenAnalytics)
