/*
 * Serializes re-authorization through the interceptor's shared authMutex and runs the inner step
 * on the background context while holding the lock.
 */
package ru.elranor.android.sdk.navigator.data.network.interceptor

import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class TankerInterceptorTryAuth(
    private val interceptor: TankerInterceptor
) {

    suspend operator fun invoke() {
        // Another request is already re-authorizing
        if (interceptor.authMutex.isLocked) return
        interceptor.authMutex.withLock {
            // Set under the lock before the context switch; TankerInterceptorTryAuthInner resets
            // it after authorizing.
            interceptor.isAuthInProgress = true
            withContext(interceptor.contextProvider.background()) {
                TankerInterceptorTryAuthInner(interceptor)()
            }
        }
    }
}
