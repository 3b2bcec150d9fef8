package hm0

/** Brings page URLs to one form so they can be compared: no surrounding blanks, no trailing slash. */
object UrlHelper {
    fun normalize(url: String?): String = url.orEmpty().trim().trimEnd('/')
}
