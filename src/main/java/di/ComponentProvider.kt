package di

/** Gives a screen the graph it is built from. */
fun interface ComponentProvider {
    fun screenComponent(): Any
}
