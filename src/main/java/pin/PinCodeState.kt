package pin

/** Where the entry of a new PIN stands: first entry, its repeat, and the server's answer. */
sealed interface PinCodeState {

    data class Entering(val value: String) : PinCodeState

    /** The first entry is complete; the repeat starts once its dots are shown filled. */
    data class Confirmed(val value: String) : PinCodeState

    data class Confirming(val first: String, val value: String) : PinCodeState

    object Mismatch : PinCodeState

    /** Both entries match and the PIN is being sent. */
    data class Submitting(val pin: String) : PinCodeState

    object Set : PinCodeState

    object Error : PinCodeState
}
