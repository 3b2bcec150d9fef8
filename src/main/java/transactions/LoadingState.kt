package transactions

/**
 * A snapshot of the database's revision: it tells whether anything was committed since it was
 * taken.
 */
interface LoadingState {
    fun isChanged(): Boolean
}
