package com.yandex.messaging.navigation

import android.os.Bundle
import com.yandex.messaging.navigation.lib.NavFlag
import com.yandex.messaging.navigation.lib.Screen
import com.yandex.messaging.navigation.lib.Navigator

enum class NavigationDefaults { DEFAULT }

/** How a navigation goes: its [flag], its [animation], and the screens put [backStack] under it. */
data class NavigationOptions(
    val flag: NavFlag? = null,
    val animation: NavigationDefaults? = null,
    val backStack: List<Screen> = emptyList(),
)

/** The messenger activity's task: the back stack of its screens, the last one shown by [navigator]. */
class TaskExecutor(private val navigator: Navigator) {

    private val stack = ArrayList<Screen>()

    fun backStack(): List<Screen> = stack.toList()

    fun navigate(screen: Screen, source: Screen?, options: NavigationOptions) {
        if (options.flag == NavFlag.CLEAR_TASK) {
            stack.clear()
            stack.addAll(options.backStack)
        } else if (options.flag == NavFlag.REPLACE && stack.isNotEmpty()) {
            stack.removeAt(stack.lastIndex)
        }
        stack.add(screen)
        navigator.show(screen)
    }

    /** Shows the screen before the current one; false when there is none. */
    fun back(): Boolean {
        if (stack.size < 2) return false
        stack.removeAt(stack.lastIndex)
        navigator.show(stack.last())
        return true
    }

    fun saveState(state: Bundle) = state.putParcelableArrayList(KEY_BACK_STACK, ArrayList(stack))

    /** Takes the back stack back; the activity's fragments show its last screen again themselves. */
    fun restoreState(state: Bundle) {
        stack.clear()
        state.getParcelableArrayList<Screen>(KEY_BACK_STACK)?.let(stack::addAll)
    }

    private companion object {
        const val KEY_BACK_STACK = "Messenger.Navigation.BackStack"
    }
}
