package intents

import android.content.Context
import android.content.Intent

/** Whether an installed activity handles this intent. */
fun Intent.isResolved(context: Context): Boolean = resolveActivity(context.packageManager) != null
