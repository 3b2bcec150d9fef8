package benchmarking

/** A source of params that the benchmarks of one kind carry. */
fun interface Provider {
    fun provide(): Map<String, Any>
}
