package statusbar

import com.yandex.bank.core.utils.ColorModel

/** How a screen wants the status bar: its [color]. */
data class StatusBarStyle(val color: ColorModel)
