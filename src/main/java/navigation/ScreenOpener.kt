package navigation

/** Opens a link: an SDK link's screen, or the page. */
fun interface ScreenOpener {
    fun open(link: String)
}
