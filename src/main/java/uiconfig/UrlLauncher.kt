package uiconfig

/** Opens a link from the pay screens (legal texts, offer links) outside the SDK. */
interface UrlLauncher {
    fun launchUrl(url: String)
}
