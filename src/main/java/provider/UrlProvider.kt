package provider

/** Where a kind of the SDK's pages is served. */
interface UrlProvider
