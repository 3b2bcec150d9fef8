package com.yandex.plus.core.network.urls

import provider.UrlProvider

/** The addresses that a part of the SDK talks to. */
abstract class BaseUrlProviders {
    abstract fun urlProvider(): UrlProvider
}
