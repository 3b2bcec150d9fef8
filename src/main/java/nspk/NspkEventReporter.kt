package nspk

/** Where the bank directory's loads are reported. */
fun interface NspkEventReporter {
    fun report(event: String, details: String?)
}
