package analyticsparams

/** Where a smart page was opened from, with the host's analytics parameters. */
class AnalyticsSource(val params: Map<String, String>, val from: String)
