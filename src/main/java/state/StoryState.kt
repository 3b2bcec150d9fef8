package state

import provider.UrlProvider

/** The pages under [pathPrefix] of a host. */
class StoryState(val hostUrlProvider: UrlProvider, val pathPrefix: String) : UrlProvider
