/*
 * Ties closing a Disposable to the lifetime of a coroutine scope.
 */
package com.yandex.messaging.internal.suspend

import disposable.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch

/** Closes this once [scope] is cancelled. */
fun Disposable.disposeWith(scope: CoroutineScope) {
    scope.launch {
        try {
            // Suspends until the scope's job is cancelled; the finally block then runs close().
            awaitCancellation()
        } finally {
            close()
        }
    }
}
