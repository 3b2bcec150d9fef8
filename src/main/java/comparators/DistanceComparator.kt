package comparators

import items.StationDistanceItem

/** Nearest station first; stations of unknown distance last. */
class DistanceComparator : Comparator<StationDistanceItem> {
    override fun compare(a: StationDistanceItem, b: StationDistanceItem): Int =
        compareValues(a.distance ?: Double.MAX_VALUE, b.distance ?: Double.MAX_VALUE)
}
