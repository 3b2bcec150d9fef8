package navigation

import com.github.terrakok.cicerone.Screen

/** The screen to go back to by its key; a null key goes back to the first screen. */
class BackScreen(private val key: String?) : Screen {
    override val screenKey: String get() = key ?: ROOT

    private companion object {
        const val ROOT = "root"
    }
}

/** A screen that a view model asks its router to open. */
typealias Resolver = Screen
