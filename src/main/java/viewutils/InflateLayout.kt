package viewutils

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/** Inflates [layoutRes] into this layout. */
fun ViewGroup.inflateLayout(@LayoutRes layoutRes: Int): View = View.inflate(context, layoutRes, this)
