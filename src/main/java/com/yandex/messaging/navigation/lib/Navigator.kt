package com.yandex.messaging.navigation.lib

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity

/** Shows one screen of the messenger; [Empty] where the activity has no place for screens. */
interface Navigator {
    fun show(screen: Screen)

    object Empty : Navigator {
        override fun show(screen: Screen) = Unit
    }
}

/**
 * Shows each screen as a fragment in the activity's container, in place of the one shown before,
 * and tells [onShow] of it.
 */
class ActivityNavigator(
    private val activity: FragmentActivity,
    private val onShow: (Screen) -> Unit,
    private val container: () -> ViewGroup,
) : Navigator {
    override fun show(screen: Screen) {
        val fragments = activity.supportFragmentManager
        val fragment = fragments.fragmentFactory.instantiate(activity.classLoader, screen.className)
        fragment.arguments = screen.arguments
        fragments.beginTransaction().replace(container().id, fragment, screen.key).commitNow()
        onShow(screen)
    }
}
