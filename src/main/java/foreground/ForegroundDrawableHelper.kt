package foreground

import android.view.View

/** The foreground drawable state of [view]: [sizeChanged] marks that its bounds are to be recomputed. */
class ForegroundDrawableHelper(val view: View) {
    @JvmField
    var sizeChanged = false
}
