package benchmark

/** Measures from [start] to [finish] and hands the duration to [tracker]; a finish without a start records nothing. */
class TrackedBenchmark(private val descriptor: BenchmarkDescriptor, private val tracker: BenchmarkTracker) : Benchmark {
    private var startNanos: Long? = null

    override fun start() {
        startNanos = System.nanoTime()
    }

    override fun finish() {
        val started = startNanos ?: return
        startNanos = null
        tracker.track(descriptor, System.nanoTime() - started)
    }
}
