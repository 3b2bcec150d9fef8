/*
 * Completes a suspended permission request. When the result arrives, it ignores the result's
 * contents and reads the current state back from the manager. It shows the blocked message only
 * when that state is NEVER_ASK, and then resumes the waiting coroutine with the state.
 */
package com.yandex.messaging.utils.extension

import com.yandex.alicekit.core.permissions.Permission
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.messaging.contacts.PermissionState
import kotlinx.coroutines.CancellableContinuation
import permissionresult.PermissionResult
import kotlin.coroutines.resume

internal class PermissionResultHandler(
    private val manager: PermissionManager,
    private val permission: Permission,
    private val blockedMessageId: Int,
    private val continuation: CancellableContinuation<PermissionState>
) : Function1<PermissionResult, Unit> {
    override fun invoke(it: PermissionResult) {
        val state = getPermissionState(manager, permission)
        if (state == PermissionState.NEVER_ASK) {
            manager.showBlockedMessage(blockedMessageId)
        }
        continuation.resume(state)
    }
}
