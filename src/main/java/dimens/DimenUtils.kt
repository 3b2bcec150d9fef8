package dimens

import android.content.Context
import androidx.annotation.DimenRes

object DimenUtils {
    /** [value] dp in whole pixels. */
    fun dp(value: Int) = metrics.Dimens.dp(value)

    /** The dimension [id] in whole pixels. */
    fun dimen(context: Context, @DimenRes id: Int) = context.resources.getDimensionPixelSize(id)
}
