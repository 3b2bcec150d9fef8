package di

import androidx.fragment.app.Fragment

/** The nearest of [fragment]'s parent fragments, then its activity, that is a [T]. */
inline fun <reified T> findComponent(fragment: Fragment): T {
    var parent = fragment.parentFragment
    while (parent != null) {
        if (parent is T) return parent
        parent = parent.parentFragment
    }
    return fragment.requireActivity() as? T ?: error("no ${T::class.java.simpleName} above $fragment")
}
