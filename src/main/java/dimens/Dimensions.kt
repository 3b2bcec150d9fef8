package dimens

import android.content.Context
import androidx.annotation.DimenRes

/** A dimension resource in pixels. */
fun getDimensionPx(context: Context, @DimenRes id: Int): Float = context.resources.getDimension(id)

/** The dimension [id] in pixels. */
fun Context.getDimension(@DimenRes id: Int): Float = getDimensionPx(this, id)
