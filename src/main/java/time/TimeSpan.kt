package time

/** A span of time given in hours, minutes, seconds and milliseconds; [millis] is its whole length. */
class TimeSpan(hours: Int = 0, minutes: Int = 0, seconds: Int = 0, millis: Int = 0) {
    var millis: Long = ((hours * 60L + minutes) * 60L + seconds) * 1000L + millis
        private set

    constructor(millis: Long) : this() {
        this.millis = millis
    }

    val seconds: Long get() = millis / 1000
}
