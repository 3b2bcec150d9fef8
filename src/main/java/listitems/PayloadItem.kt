package listitems

/** A list row that carries what was shown in it, e.g. an offer. */
interface PayloadItem {
    val payload: Any?
}
