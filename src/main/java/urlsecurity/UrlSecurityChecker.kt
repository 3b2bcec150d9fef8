package urlsecurity

/** Tells whether a page may send the user to a link. */
interface UrlSecurityChecker {
    fun isSecure(url: String, currentHost: String): Boolean
}
