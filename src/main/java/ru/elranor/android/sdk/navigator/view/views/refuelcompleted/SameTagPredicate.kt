/*
 * A predicate matching any tag whose id equals the given tag's id, ignoring all other fields.
 */
package ru.elranor.android.sdk.navigator.view.views.refuelcompleted

import ru.elranor.android.sdk.navigator.models.data.StationFeedback

private class SameTagPredicate(private val tag: StationFeedback.Tag) : Function1<StationFeedback.Tag, Boolean> {
    override fun invoke(it: StationFeedback.Tag): Boolean {
        return it.id == tag.id
    }
}
