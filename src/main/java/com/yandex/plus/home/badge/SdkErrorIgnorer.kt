/*
 * No-op error callback: any Throwable passed in is dropped silently.
 */
package com.yandex.plus.home.badge

internal object SdkErrorIgnorer : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = Unit
}
