package type

/** A purchase's currency as the backend's inputs name it; one the schema does not know is UNKNOWN__. */
enum class CURRENCY {
    RUB,
    UNKNOWN__;

    companion object {
        fun safeValueOf(rawValue: String?): CURRENCY = entries.firstOrNull { it.name == rawValue } ?: UNKNOWN__
    }
}
