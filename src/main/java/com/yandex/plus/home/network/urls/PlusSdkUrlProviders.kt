/*
 * Supplies URL providers built from the SDK config: two lazily created StoryState instances share
 * the config's base URL provider and differ only in path prefix, empty or "/story", while
 * urlProvider returns the config itself.
 */
package com.yandex.plus.home.network.urls

import com.yandex.plus.core.network.urls.BaseUrlProviders
import config.PlusSdkConfig
import provider.UrlProvider
import state.StoryState

internal class PlusSdkUrlProviders(val config: PlusSdkConfig) : BaseUrlProviders() {

    val hostUrlProvider = lazy {
        StoryState(
            hostUrlProvider = config.baseUrlProvider,
            pathPrefix = ""
        )
    }
    val storyUrlProvider = lazy {
        StoryState(
            hostUrlProvider = config.baseUrlProvider,
            pathPrefix = "/story",
        )
    }

    override fun urlProvider(): UrlProvider {
        return config
    }
}
