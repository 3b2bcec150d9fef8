package benchmarking

/** Names the kind of benchmark that a [Provider] gives params to. */
data class ProviderKey(val name: String)
