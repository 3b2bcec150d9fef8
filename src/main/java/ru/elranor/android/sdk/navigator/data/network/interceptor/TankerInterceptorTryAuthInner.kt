/*
 * Drops the stored token, reauthorizes through AuthProviderImpl and clears the interceptor's
 * in-progress flag; TankerInterceptorTryAuth runs it while holding authMutex.
 */
package ru.elranor.android.sdk.navigator.data.network.interceptor

import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl

class TankerInterceptorTryAuthInner(
    private val interceptor: TankerInterceptor
) {

    suspend operator fun invoke() {
        interceptor.authStorage.setToken(null)
        AuthProviderImpl.authorize()
        interceptor.isAuthInProgress = false
    }
}
