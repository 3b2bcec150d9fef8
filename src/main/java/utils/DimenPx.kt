package utils

import android.content.Context
import androidx.annotation.DimenRes
import metrics.dimenPx

/** A dimension resource in whole pixels. */
fun Context.dp(@DimenRes id: Int): Int = dimenPx(id)
