package benchmark

/** Holds the tracker that benchmarks report to; null when there is none to report to. */
class BenchmarkManager(val tracker: BenchmarkTracker?) {
    companion object {
        const val DEFAULT_CATEGORY = "Benchmark"
        val DEFAULT_PARAMS: Map<String, String> = emptyMap()

        /** Handed out when there is no tracker: measures and records nothing. */
        val EMPTY_BENCHMARK: Benchmark = object : Benchmark {
            override fun start() = Unit
            override fun finish() = Unit
        }
    }
}
