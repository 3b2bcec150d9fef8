package styleable

import ru.yandex.mobile.gasstations.R

/** Attribute arrays read with fixed indices. */
object Styleables {

    /** A chat settings row's icon (index 0) and label (index 1). */
    val chatSettingsSwitch = intArrayOf(android.R.attr.icon, android.R.attr.text)

    /**
     * ListItemComponent reads indices 0-4 and 83-100; the entries between stay 0 (no attribute).
     */
    val listItemComponent: IntArray by lazy {
        IntArray(101).also { array ->
            val attrs = R.styleable.ListItemComponent
            attrs.copyInto(array, 0, 0, 5)
            attrs.copyInto(array, 83, 5, attrs.size)
        }
    }
}
