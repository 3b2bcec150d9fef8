/*
 * Extension forms of ViewUtils.show and hide, with optional animation.
 */
package views

import android.view.View
import viewutils.ViewUtils

fun View.show(animate: Boolean) = ViewUtils.show(this, animate)

fun View.hide(animate: Boolean) = ViewUtils.hide(this, animate)
