package items

import recycler.ListItem

/** A cell of the attendant shift's timeline: the time it stands for, in epoch millis. */
sealed class TimelineItem(val millis: Long, override val type: Int) : ListItem

/** A cell on the full hour. */
class HourItem(millis: Long) : TimelineItem(millis, 50)

/** A cell on the half hour. */
class HalfHourItem(millis: Long) : TimelineItem(millis, 52)
