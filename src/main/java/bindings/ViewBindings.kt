package bindings

import android.util.Log
import com.github.terrakok.cicerone.Screen

/** Reports a screen that this build cannot show. */
object ViewBindings {
    fun unsupportedScreen(screen: Screen) {
        Log.w("ViewBindings", "Unsupported screen ${screen.screenKey}")
    }
}
