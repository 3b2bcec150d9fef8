package benchmark

/** A timed piece of work: [start] marks its beginning, [finish] hands its duration on. */
interface Benchmark {
    fun start()
    fun finish()
}
