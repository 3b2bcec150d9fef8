/*
 * Runs a no-argument action on a view's click, dropping the view.
 */
package views

import android.view.View

object ViewClicks {
    fun onClick(view: View, action: () -> Unit) = view.setOnClickListener { action() }
}
