package px0

/** Closes the SILENT flow's screen, which then hands back the flow's result. */
internal fun interface Router {
    fun close()
}
