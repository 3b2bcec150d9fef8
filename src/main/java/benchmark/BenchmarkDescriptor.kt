package benchmark

/** What a benchmark is recorded as: its name within a category, with extra params. */
class BenchmarkDescriptor(val name: String, val category: String, val params: Map<String, String>)
