package preview

/** What to preview: the [url], else the first link of the [text]; an answer may come from the cache when [useCache]. */
data class UrlPreviewParams(val text: String, val url: String? = null, val useCache: Boolean = true)

/** The params to preview the first link of [text], as the message menu asks for it. */
fun UrlPreviewRequest(text: String, useCache: Boolean) = UrlPreviewParams(text, useCache = useCache)
