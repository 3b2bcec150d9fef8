package intents

import android.content.Context
import android.content.Intent
import android.os.Bundle

object IntentFactory {
    /** An intent that opens [activity] of this application with [extras]. */
    fun createIntent(context: Context, activity: Class<*>, extras: Bundle): Intent = Intent(context, activity).putExtras(extras)
}
