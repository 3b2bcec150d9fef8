package util

/** A uid for the log: its digits, or "null" for a signed-out user. */
fun Long?.asString(): String = this?.toString() ?: "null"
