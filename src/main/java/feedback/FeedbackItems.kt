package feedback

import ru.elranor.android.sdk.navigator.models.data.StationFeedback
import viewholders.FeedbackItem

/** A review as a row of the station card. */
fun StationFeedback.Message.toContentItem() = FeedbackItem(this, 57)
