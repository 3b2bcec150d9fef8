package converter

/** Turns what the page or the host gives (a link, a message) into an action. */
fun interface ActionConverter<in I, out O> {
    fun convert(input: I): O
}
