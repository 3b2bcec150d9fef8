package clicks

import android.view.View

/** Runs action on each tap of the view. */
fun View.onClick(action: () -> Unit) = setOnClickListener { action() }
