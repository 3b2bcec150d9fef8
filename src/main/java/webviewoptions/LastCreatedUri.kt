package webviewoptions

/** The last address a web view was given, and the address it was built from, for inspection. */
object LastCreatedUri {
    @Volatile
    var sourceUrl: String? = null

    @Volatile
    var resultUrl: String? = null
}
