package formatting

/** A duration in seconds as "1 h 5 min" or "12 min" (at least 1 min). */
fun formatTime(seconds: Long): String {
    val minutes = maxOf(1L, (seconds + 30) / 60)
    return if (minutes >= 60) "${minutes / 60} h ${minutes % 60} min" else "$minutes min"
}
