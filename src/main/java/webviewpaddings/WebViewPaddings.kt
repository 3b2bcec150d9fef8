package webviewpaddings

/** The insets a page is told to keep free, in dp. */
data class WebViewPaddings(val left: Int, val top: Int, val right: Int, val bottom: Int) {
    companion object {
        val EMPTY = WebViewPaddings(0, 0, 0, 0)
    }
}
