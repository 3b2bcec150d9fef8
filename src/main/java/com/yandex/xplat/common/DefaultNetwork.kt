package com.yandex.xplat.common

import java.net.URL

/** Options of a [DefaultNetwork]. */
class NetworkOptions(
    val logRequests: Boolean,
    val trustTestCertificates: Boolean,
    val interceptors: List<Any>,
    val timeoutMillis: Long?,
    val userAgent: String?,
)

/** Hears the requests a [DefaultNetwork] makes. */
open class NetworkListener

/** The network of one backend, whose address [baseURLProvider] gives. */
class DefaultNetwork(
    val baseURLProvider: () -> URL,
    val options: NetworkOptions,
    val listener: NetworkListener,
)
