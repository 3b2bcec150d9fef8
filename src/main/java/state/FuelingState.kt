package state

/** What the fuelling screen shows of the order under way, with the server's [status] text. */
sealed class FuelingState {
    abstract val status: String

    /** Not dispensing yet: the ordered [sum] and [volume], and how full they make the tank (0..1). */
    class Filled(override val status: String, val sum: Double, val volume: Double, val fullness: Double) : FuelingState()

    /** Dispensing: the counters so far, or the ordered amounts when [isRequested] (the pump reports none). */
    class Fueling(
        override val status: String,
        val volume: Double,
        val sum: Double,
        val fullness: Double,
        val isRequested: Boolean,
    ) : FuelingState()
}
