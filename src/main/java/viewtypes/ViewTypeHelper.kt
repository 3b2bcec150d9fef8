package viewtypes

/** The view types of an adapter's kinds of rows: the kind's number, kept apart per adapter by its ConcatAdapter. */
object ViewTypeHelper {
    fun viewType(adapter: Any, kind: Int): Int = kind
}
