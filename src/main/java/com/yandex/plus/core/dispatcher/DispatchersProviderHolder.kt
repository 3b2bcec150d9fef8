/*
 * Holds one process-wide DispatchersProvider that callers can replace, defaulting to
 * CustomDispatchersProvider.
 */
package com.yandex.plus.core.dispatcher

import com.yandex.plus.core.dispatchers.DispatchersProvider

@Suppress("MaxLineLength")
object DispatchersProviderHolder {
    private val validServices by lazy { listOf("sample_sdk", "sample_sdk_regress") }

    var provider: DispatchersProvider = CustomDispatchersProvider()
}
