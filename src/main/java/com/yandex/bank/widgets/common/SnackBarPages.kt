package com.yandex.bank.widgets.common

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.yandex.bank.core.utils.text.Text

/** The message page of a [SnackBar]. */
internal data class SnackBarContent(val text: Text, val description: Text)

/** An empty page beside the message: settling on it swipes the [SnackBar] away. */
internal object SnackBarEmpty

/** An empty page's view. */
internal class SnackBarEmptyBinding(parent: ViewGroup) : ViewBinding {
    private val view = View(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun getRoot(): View = view
}

/**
 * Hands a touch on the popup's free area on to [activity] under it, at the same place on screen: the popup
 * stands at [location] (its left and top on screen).
 */
internal class LocationTouchListener(private val location: IntArray, private val activity: Activity) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val moved = MotionEvent.obtain(event).apply { offsetLocation(location[0].toFloat(), location[1].toFloat()) }
        return activity.dispatchTouchEvent(moved).also { moved.recycle() }
    }
}
