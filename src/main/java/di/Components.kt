package di

import androidx.fragment.app.Fragment

object Components {
    /** The nearest of [fragment]'s parents, then its activity, that is a [T]. */
    inline fun <reified T> fragmentComponent(fragment: Fragment): T = findComponent(fragment)
}
