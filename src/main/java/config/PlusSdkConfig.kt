package config

import provider.UrlProvider

/** The host's addresses of the SDK's pages; the base provider serves the home page and the stories. */
interface PlusSdkConfig : UrlProvider {
    val baseUrlProvider: UrlProvider
}
