package attach

import android.view.View
import viewutils.ViewRequest

/** The input's panel that shows the files attached to the message being written. */
class AttachContainer(val panel: View) {
    /** The panel's view, to bind the attached files to. */
    fun obtainView(request: ViewRequest): View = panel
}
