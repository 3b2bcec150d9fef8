package screen

import android.graphics.Color
import android.view.Window
import androidx.core.view.WindowCompat

object WindowUtils {
    /** Lets a full-screen Flutter screen draw behind the transparent status and navigation bars. */
    @Suppress("DEPRECATION")
    fun setupWindow(window: Window) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
    }
}
