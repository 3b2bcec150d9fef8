package unnamed

fun String.appendDigit(digit: Int): String = this + digit
