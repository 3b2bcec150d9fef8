package colorutils

/** This colour with its alpha replaced by [alpha] (0..255). */
internal fun Int.copyTransparent(alpha: Int): Int = (this and 0x00FFFFFF) or (alpha.coerceIn(0, 255) shl 24)
