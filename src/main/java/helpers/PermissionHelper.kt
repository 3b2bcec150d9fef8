package helpers

import android.app.Activity
import android.content.Context

/** Runtime permissions of a screen: checked with [context], asked through [activity] while it is resumed. */
class PermissionHelper(val context: Context) {
    var activity: Activity? = null
}
