package util

/** The backend's state for one piece of lite registration data; one it does not name is not used. */
fun stateValue(value: String?): String = value ?: "not_used"
