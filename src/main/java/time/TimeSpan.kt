package time

/** A span of time given in hours, minutes, seconds and milliseconds; [millis] is its whole length. */
class TimeSpan(hours: Int, minutes: Int, seconds: Int, millis: Int) {
    val millis: Long = ((hours * 60L + minutes) * 60L + seconds) * 1000L + millis
}
