package screen

import android.view.View

/** A screen's views, all under [root]. */
interface ScreenUi {
    val root: View
}
