package outcome

/** How an operation ended: done, or refused with its [E] error. */
sealed interface Outcome<out E> {

    object Success : Outcome<Nothing>

    data class Failure<E>(val error: E) : Outcome<E>
}
