package logging

/** Log levels by rising severity; OFF logs nothing. */
enum class Level(val value: Int) {
    DEBUG(500),
    INFO(800),
    WARNING(900),
    ERROR(1000),
    OFF(Int.MAX_VALUE),
}
