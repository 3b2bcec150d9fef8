package mime

object MimeTypes {
    // Whether the type matches the pattern, whose subtype may be a star (any image, any video); no type matches nothing.
    fun matches(type: String?, pattern: String): Boolean {
        if (type == null) return false
        val (kind, sub) = pattern.lowercase().split('/', limit = 2).let { it[0] to it.getOrElse(1) { "*" } }
        val parts = type.lowercase().substringBefore(';').trim().split('/', limit = 2)
        return parts.size == 2 && parts[0] == kind && (sub == "*" || parts[1] == sub)
    }
}
