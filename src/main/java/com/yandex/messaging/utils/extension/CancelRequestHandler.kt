/*
 * Cancellation callback that cancels the permission request with the stored id on the manager,
 * whatever throwable it receives.
 */
package com.yandex.messaging.utils.extension

import com.yandex.alicekit.core.permissions.PermissionManager

internal class CancelRequestHandler(
    private val manager: PermissionManager,
    private val requestId: Int
) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        manager.cancelRequest(requestId)
    }
}
