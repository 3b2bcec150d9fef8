package strings

import androidx.annotation.StringRes

/** Gives the string resource to show for one of the SDK's strings, as the host's brand words it. */
interface StringsResolver {
    @StringRes
    fun resolve(@StringRes resId: Int): Int
}
