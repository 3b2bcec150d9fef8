package clicks

import android.view.View

/** Runs action on each tap of the view. */
fun View.attachClickListener(action: () -> Unit) = setOnClickListener { action() }
