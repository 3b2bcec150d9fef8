package benchmarking

/** A benchmark of a task that runs in steps, as the benchmarker hands it out. */
interface BenchmarkTask
