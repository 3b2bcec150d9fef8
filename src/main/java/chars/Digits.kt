package chars

/** The value of a keyboard's digit key. */
fun Char.toDigit(): Int = digitToInt()
