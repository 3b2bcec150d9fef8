package insetshelper

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import androidx.annotation.RequiresApi
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.yandex.plus.home.common.utils.insets.Insets

val defaultLightScrim: Int = Color.argb(0xE6, 0xFF, 0xFF, 0xFF)
val defaultDarkScrim: Int = Color.argb(0x80, 0x1B, 0x1B, 0x1B)

/** Lays a pay screen out under the system bars, which take the scrims of the current mode. */
open class InsetsHelperApiDefault {
    open fun setupInsets(
        statusBar: Insets,
        navigationBar: Insets,
        window: Window,
        view: View,
        isStatusBarDark: Boolean,
        isNavigationBarDark: Boolean,
    ) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = statusBar.scrim(isStatusBarDark)
        window.navigationBarColor = navigationBar.scrim(isNavigationBarDark)
        WindowInsetsControllerCompat(window, view).apply {
            isAppearanceLightStatusBars = !isStatusBarDark
            isAppearanceLightNavigationBars = !isNavigationBarDark
        }
    }
}

class InsetsHelperApi26 : InsetsHelperApiDefault()

/** From Android 10 the system would darken a translucent navigation bar further: the scrim is kept as given. */
@RequiresApi(Build.VERSION_CODES.Q)
class InsetsHelperApi29 : InsetsHelperApiDefault() {
    override fun setupInsets(
        statusBar: Insets,
        navigationBar: Insets,
        window: Window,
        view: View,
        isStatusBarDark: Boolean,
        isNavigationBarDark: Boolean,
    ) {
        super.setupInsets(statusBar, navigationBar, window, view, isStatusBarDark, isNavigationBarDark)
        window.isNavigationBarContrastEnforced = false
        window.isStatusBarContrastEnforced = false
    }
}
