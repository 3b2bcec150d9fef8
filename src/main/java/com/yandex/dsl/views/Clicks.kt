package com.yandex.dsl.views

import android.view.HapticFeedbackConstants
import android.view.View

/** Runs [action] on each click of this view. */
fun View.onClick(action: () -> Unit) = setOnClickListener { action() }

/** Runs [action] on a long press of [view], with the long-press haptic. */
class LongClickListener(private val view: View, private val action: () -> Unit) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        action()
        return true
    }
}
