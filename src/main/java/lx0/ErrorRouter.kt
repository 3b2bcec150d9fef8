package lx0

/** The SILENT flow's error screen being opened and closed, for its analytics. */
internal interface ErrorRouter {
    fun reportScreenOpened()
    fun reportScreenClosed()
}
