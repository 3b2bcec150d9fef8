package viewutils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/** Inflates [layoutRes] into this layout. */
fun ViewGroup.inflateLayout(@LayoutRes layoutRes: Int): View = View.inflate(context, layoutRes, this)

/** Inflates [layoutRes] for a child of this layout, not yet added to it. */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int): View = LayoutInflater.from(context).inflate(layoutRes, this, false)
