package mappers

import ru.elranor.android.sdk.navigator.models.data.StationFeedback
import viewholders.FeedbackItem

/** A review as a row of the full review list. */
fun StationFeedback.Message.toListItem() = FeedbackItem(this, 26)
