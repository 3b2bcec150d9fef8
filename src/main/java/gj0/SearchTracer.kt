package gj0

/** Marks the stages of one search request. */
fun interface SearchTracer {
    fun track(stage: Int)
}
