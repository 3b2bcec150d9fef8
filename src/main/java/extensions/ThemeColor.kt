package extensions

import android.content.Context
import androidx.annotation.AttrRes
import com.yandex.bank.core.design.theme.ThemeUtils

/** The colour the theme gives [attr]. */
fun Context.getThemeColor(@AttrRes attr: Int): Int = ThemeUtils.resolveColor(this, attr)
