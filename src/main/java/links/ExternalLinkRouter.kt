package links

/** Offers a link to the host's own opener; without one, or when it declines, the link is not taken. */
class ExternalLinkRouter(private val externalLinkOpener: ((String) -> Boolean)?) {

    /** True when the host opened [url]. */
    fun open(url: String): Boolean = externalLinkOpener?.invoke(url) ?: false
}
