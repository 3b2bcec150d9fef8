package router

import action.NavigationAction
import com.yandex.plus.home.navigation.NavigationReason
import kotlinx.coroutines.CoroutineScope

/** Carries out a navigation action of the home page (opens a web view, a deep link, the browser). */
interface ActionRouter {
    fun route(action: NavigationAction, reason: NavigationReason, scope: CoroutineScope)
}
