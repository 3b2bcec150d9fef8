package util

object ThemeUtils {
    /** [value] without surrounding blanks and quotes, as a stored tag is compared. */
    fun normalize(value: String): String = value.trim().trim('"')
}
