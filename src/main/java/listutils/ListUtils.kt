package listutils

/** Whether the two lists hold equal items in the same order. */
fun <T> List<T>.isSame(other: List<T>): Boolean = this == other
