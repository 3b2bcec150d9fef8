/*
 * Connects callback-based account removal to a suspended coroutine by resuming it with Unit on
 * success, or with the error on failure.
 */
package com.yandex.passport.internal.usecase

import com.dorvivex.darkside.service.LogLevel
import com.yandex.passport.internal.core.accounts.AccountsUpdater
import kotlinx.coroutines.CancellableContinuation
import logging.Log
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Логика после удаления аккаунта.
 */
class DeleteAccountCallback(private val continuation: CancellableContinuation<Unit>) : AccountsUpdater.Callback {

    override fun onFailure(reason: Exception) {
        reason.let { e ->
            if (Log.isEnabled()) {
                Log.log(LogLevel.ERROR, null, "Error remove account", e)
            }
            // Resuming a continuation that was already resumed or cancelled would throw, so both
            // paths check isActive first. Otherwise the outcome is dropped, although a failure is
            // still logged.
            if (continuation.isActive) {
                continuation.resumeWithException(e)
            }
        }
    }

    override fun onSuccess() {
        if (continuation.isActive) {
            continuation.resume(Unit)
        }
    }
}
