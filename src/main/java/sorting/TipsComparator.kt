package sorting

import ru.elranor.android.sdk.navigator.models.data.Tips

/** Orders tips sums by value, smallest first; a tip without a value comes first. */
class TipsComparator : Comparator<Tips> {
    override fun compare(o1: Tips, o2: Tips): Int = compareValues(o1.value, o2.value)
}
