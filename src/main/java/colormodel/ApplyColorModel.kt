package colormodel

import android.content.res.ColorStateList
import android.view.View
import com.yandex.bank.core.utils.ColorModel

/** Tints this view's background with [color]. */
fun View.applyColorModel(color: ColorModel) {
    backgroundTintList = ColorStateList.valueOf(color.resolveColor(context))
}
