package routing

import navigation.Screen

/**
 * A router whose screens open over another one (the map): [onBeforeClose] runs when the first of
 * them opens, [onRouterClosed] when the last of them is closed.
 */
open class DefaultRouterFactory : navigation.DefaultRouterFactory() {

    var onBeforeClose: () -> Unit = {}
    var onAfterClose: () -> Unit = {}

    fun navigate(screen: Screen) = navigateTo(screen)

    open fun onRouterClosed() {
        onAfterClose()
    }
}
