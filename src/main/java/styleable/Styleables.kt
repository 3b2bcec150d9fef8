package styleable

import ru.yandex.mobile.gasstations.R

/** Attribute arrays read with fixed indices. */
object Styleables {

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
