/*
 * Arranges children in a vertical column that fills the parent's width and wraps its content's
 * height, and holds the onTagSelected callback that FeedbackTagSelectionListener reports into.
 */
package ru.elranor.android.sdk.navigator.view.views.refuelcompleted

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import ru.elranor.android.sdk.navigator.models.data.StationFeedback

internal class FeedbackTagViewGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : LinearLayoutCompat(context, attrs) {

    companion object {
        const val DEFAULT_FLAG =
            0
    }

    init {
        orientation = VERTICAL
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
    }
    /**
     * Defaults to a no-op, so selections reported before a handler is assigned are dropped.
     */
    var onTagSelected: (StationFeedback.Tag, Boolean) -> Unit = { _, _ -> }

}
