package storyprogress

import android.content.Context
import android.widget.ProgressBar

/** The progress bar of one page of a story, 0 to 100. */
class StoryProgressView(context: Context) : ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal) {
    init {
        max = 100
    }
}
