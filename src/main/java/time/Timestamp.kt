package time

/** A moment as milliseconds since the epoch; a query takes it in seconds. */
class Timestamp(val value: Long) {
    fun toQueryValue(): Long = value / 1000
}
