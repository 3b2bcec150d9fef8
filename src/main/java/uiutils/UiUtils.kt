package uiutils

import android.content.Context
import android.view.View
import com.yandex.bank.core.design.theme.ThemeUtils
import com.yandex.bank.core.presentation.screenTag

fun Context.isDarkTheme(): Boolean = ThemeUtils.isDarkTheme(this)

/**
 * The tag of the screen this view is shown in, found up its parents.
 */
fun View.screenName(): String =
    generateSequence(this) { it.parent as? View }.firstNotNullOfOrNull { it.screenTag }?.toString() ?: "<no screen tag>"
