package text

object StringUtils {
    /** The uuid as the server keys it: its 32 hex digits, without dashes, in lower case. */
    fun formatUuid(uuid: String): String = uuid.replace("-", "").lowercase()
}
