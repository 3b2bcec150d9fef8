package utils

import android.content.Context
import androidx.annotation.DimenRes

/** A dimension resource in whole pixels. */
fun Context.dp(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)
