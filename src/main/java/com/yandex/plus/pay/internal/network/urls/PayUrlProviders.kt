/*
 * Supplies lazily built URL providers for the media billing and events backends. Each passes two
 * hosts and the config environment to an EnvironmentUrlProvider, wraps it in an
 * OverriddenUrlProvider when the config returns an override URL, and puts the result in a
 * PathUrlProvider with an empty path.
 */
package com.yandex.plus.pay.internal.network.urls

import com.yandex.plus.core.network.urls.BaseUrlProviders
import overriddenurls.OverriddenUrlProvider
import pathurls.PathUrlProvider
import payconfig.PayConfig
import urlproviders.EnvironmentUrlProvider
import urlproviders.UrlProvider

internal class PayUrlProviders(
    override val config: PayConfig
) : BaseUrlProviders() {
    // A host from the config overrides takes precedence over the environment's own host.
    val mediaBillingUrlProvider: Lazy<PathUrlProvider> = lazy {
        val baseUrl: UrlProvider = EnvironmentUrlProvider(
            "external-api.mediabilling.example",
            "external-api.mt.mediabilling.example",
            config.environment
        )
        // If urlOverrides is null or returns no URL, the environment provider is used unwrapped.
        val overridden = config.urlOverrides?.mediaBillingUrl()?.let { OverriddenUrlProvider(it, baseUrl) } ?: baseUrl
        PathUrlProvider(overridden, "")
    }

    val dwhEventsUrlProvider: Lazy<PathUrlProvider> = lazy {
        val baseUrl: UrlProvider = EnvironmentUrlProvider(
            "api.events.plus.example",
            "api.events.plus.tst.example",
            config.environment
        )
        val overridden = config.urlOverrides?.dwhEventsUrl()?.let { OverriddenUrlProvider(it, baseUrl) } ?: baseUrl
        PathUrlProvider(overridden, "")
    }
}
