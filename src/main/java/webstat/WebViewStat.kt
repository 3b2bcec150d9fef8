package webstat

/** Statistics of a page's loading. */
interface WebViewStat {
    fun reportLoadingError(sessionId: String)
}
