/*
 * Reports push subscription state from the SDK dependencies: if no source is set the answer is
 * NotAvailable, and if the source returns null it is NotSubscribed.
 */
package com.yandex.bank.sdk.di.modules.features

import com.yandex.bank.sdk.api.SdkDependencies
import push.SubscribeInfo
import push.SubscribeInfoProvider

internal class PushSubscribeProvider(
    private val subscribeApi: SdkDependencies,
) : SubscribeInfoProvider {

    override suspend fun getSubscribeInfo(): SubscribeInfo {
        // The source is a function, called once per request.
        val subscribeInfoSource = subscribeApi.pushSubscribeInfo ?: return SubscribeInfo.NotAvailable
        // A non-null result is not supported
        if (subscribeInfoSource() != null) {
            throw NullPointerException()
        }
        return SubscribeInfo.NotSubscribed
    }
}
