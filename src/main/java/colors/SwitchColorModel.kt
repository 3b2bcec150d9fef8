package colors

import android.content.Context
import android.content.res.ColorStateList
import com.yandex.bank.core.utils.ColorModel

/** A switch's track colour when on and when off. */
data class SwitchColorModel(val checked: ColorModel, val unchecked: ColorModel) {
    fun resolveColorStateList(context: Context) = ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
        intArrayOf(checked.resolveColor(context), unchecked.resolveColor(context))
    )
}
