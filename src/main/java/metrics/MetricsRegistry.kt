package metrics

/** The one listener that map metrics events go to, with their parameters. */
object MetricsRegistry {
    var listener: ((event: Any?, params: Any?) -> Unit)? = null
}
