package focus

import android.app.Activity
import android.view.View

/** The view that has the focus in activity's window, if any. */
fun findFocusedView(activity: Activity): View? = activity.currentFocus
