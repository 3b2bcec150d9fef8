/*
 * Forwards a view's selection change to the group's onTagSelected callback, passing the view's tag
 * object, when it is a feedback tag, along with the flag.
 */
package ru.elranor.android.sdk.navigator.view.views.refuelcompleted

import android.view.View
import ru.elranor.android.sdk.navigator.models.data.StationFeedback

private class FeedbackTagSelectionListener(
    private val group: FeedbackTagViewGroup
) : (View, Boolean) -> Unit {
    // Views without a feedback tag attached are ignored.
    override fun invoke(view: View, selected: Boolean): Unit = with(group) {
        (view.tag as? StationFeedback.Tag)
            ?.let { tag -> onTagSelected(tag, selected) }
    }
}
