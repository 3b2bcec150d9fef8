package theme

import android.content.Context
import android.view.ContextThemeWrapper

/** The host's theme for the SDK's views (TankerSdk.themeConfig): themeResId styles their context. */
class ThemeConfig(val themeResId: Int, val name: String, val version: Int) {

    /** A context of the host's theme for the SDK's views. */
    fun themedContext(context: Context): Context = ContextThemeWrapper(context, themeResId)
}

/** Gives an SDK activity the SDK's light or dark theme. */
object ThemeHelper {
    fun applyTheme(activity: android.app.Activity, @Suppress("UNUSED_PARAMETER") mode: Int) = activity.setTheme(
        if (ru.elranor.android.sdk.navigator.TankerSdk.isDarkTheme) androidx.appcompat.R.style.Theme_AppCompat_NoActionBar
        else androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar
    )
}
