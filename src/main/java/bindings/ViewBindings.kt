package bindings

import android.util.Log
import com.github.terrakok.cicerone.Screen

/** Reports a screen that this build cannot show. */
object ViewBindings {
    fun unsupportedScreen(screen: Screen) {
        Log.w("ViewBindings", "Unsupported screen ${screen.screenKey}")
    }

    /** The taxpayer numbers in the bank's answer: none for a missing or blank one. */
    fun parseInn(inn: String?): List<String> = listOfNotNull(inn?.takeIf(String::isNotBlank))
}
