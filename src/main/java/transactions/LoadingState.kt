package transactions

/**
 * A snapshot of the database's revision: it tells whether anything was committed since it was
 * taken.
 */
interface LoadingState {
    fun isChanged(): Boolean

    companion object {
        /** Before any snapshot is taken: nothing to read again. */
        val INITIAL = object : LoadingState {
            override fun isChanged() = false
        }
    }
}
