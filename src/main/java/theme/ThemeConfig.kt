package theme

import android.content.Context
import android.view.ContextThemeWrapper

/** The host's theme for the SDK's views (TankerSdk.themeConfig): themeResId styles their context. */
class ThemeConfig(val themeResId: Int, val name: String, val version: Int) {

    /** A context of the host's theme for the SDK's views. */
    fun themedContext(context: Context): Context = ContextThemeWrapper(context, themeResId)
}
