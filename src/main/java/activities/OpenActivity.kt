package activities

import android.content.Context
import android.content.Intent

/** Starts [intent] from any context, in a new task when the context is no activity. */
fun Context.openActivity(intent: Intent) {
    if (this !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}
