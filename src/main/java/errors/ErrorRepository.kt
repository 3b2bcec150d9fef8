package errors

/** Starts the tarifficator's checkout payment flow again (the flow screen's and its error screen's retry). */
internal fun interface ErrorRepository {
    suspend fun start()
}
