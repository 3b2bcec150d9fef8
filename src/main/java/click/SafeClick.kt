package click

import android.view.View
import clicks.throttleFirstClick

/** Runs action with the tapped view, ignoring further taps for half a second. */
fun View.setOnSafeClickListener(action: (View) -> Unit) = throttleFirstClick { action(this) }
