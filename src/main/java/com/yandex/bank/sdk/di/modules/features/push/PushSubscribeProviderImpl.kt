/*
 * Gets push subscription info from the SDK init dependencies' callback, and returns Unavailable
 * when no callback is configured.
 */
package com.yandex.bank.sdk.di.modules.features.push

import com.yandex.bank.sdk.api.SdkInitDependencies
import subscription.SubscribeInfo
import subscription.SubscribeInfoProvider

class PushSubscribeProviderImpl(
    private val source: SdkInitDependencies
) : SubscribeInfoProvider {

    override suspend fun getSubscribeInfo(): SubscribeInfo {
        val getInfoCallback = source.subscribeCallback ?: return SubscribeInfo.Unavailable
        val subscribeInfo = getInfoCallback()
        // A non-null callback result is returned as is.
        if (subscribeInfo != null) {
            return subscribeInfo
        }
        // A callback that exists but returns null gives Empty, which callers can tell apart from
        // Unavailable.
        return SubscribeInfo.Empty
    }
}
