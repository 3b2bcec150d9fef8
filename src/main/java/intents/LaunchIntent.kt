package intents

import android.app.Activity
import android.content.Intent

/** Starts [intent]; nothing happens without one (a package with no launchable activity). */
fun Activity.launchIntent(intent: Intent?) {
    intent?.let { startActivity(it) }
}
