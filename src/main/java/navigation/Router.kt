package navigation

import com.github.terrakok.cicerone.Cicerone

typealias Screen = com.github.terrakok.cicerone.Screen
typealias Navigator = com.github.terrakok.cicerone.Navigator
typealias NavigatorHolder = com.github.terrakok.cicerone.NavigatorHolder
typealias AppNavigator = com.github.terrakok.cicerone.androidx.AppNavigator
typealias RouterScreen = com.github.terrakok.cicerone.Screen

/**
 * The screens' router (Cicerone's) with its own navigator holder: commands sent while no navigator
 * is set wait until the screen sets one again.
 */
open class Router : com.github.terrakok.cicerone.Router() {

    private val navigatorHolder: NavigatorHolder = Cicerone.create(this).getNavigatorHolder()

    fun setNavigator(navigator: Navigator) = navigatorHolder.setNavigator(navigator)

    fun removeNavigator() = navigatorHolder.removeNavigator()

    /** Closes the current screen, and the activity after its first one. */
    fun back() = exit()

    fun closeScreen() = exit()

    /** Replaces every screen with [screens], the last on top. */
    fun replaceScreens(screens: List<Screen>) = newRootChain(*screens.toTypedArray())

    /** Opens the web page [url] (a server path or a full link) titled [title]. */
    fun openUrl(title: String?, url: String, deeplink: String?) = navigateTo(screens.WebScreen(url, title))
}

/** Closes every screen of the navigation (a router of its own may close otherwise). */
fun Router.finish() = finishChain()
