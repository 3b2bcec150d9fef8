/*
 * Singleton auth provider that keeps the current account in a StateFlow: state exposes the flow,
 * account reads its current value, and isAuthorized is true only while that value is non-null.
 * requestAuth suspends and hands the request to TankerSdk.mapController, failing at once when none
 * is set.
 */
package ru.elranor.android.sdk.navigator.data.local.auth

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import ru.elranor.android.sdk.navigator.TankerSdk

object AuthProviderImpl : AuthProvider {

    val accountState = MutableStateFlow<TankerSdkAccount?>(null)

    override suspend fun requestAuth(): Result<Unit> = suspendCancellableCoroutine { continuation ->
        val controller = TankerSdk.mapController
        if (controller == null) {
            // No handler registered in the SDK: the request fails right away
            continuation.resumeWith(Result.failure(TankerAuthRequestException))
        } else {
            // The coroutine stays suspended until AuthRequestCallback resumes the continuation or
            // the caller cancels.
            controller.request(AuthRequestCallback(continuation))
        }
    }

    override val state: Flow<TankerSdkAccount?>
        get() = accountState

    override val account: TankerSdkAccount?
        get() = accountState.value

    override fun isAuthorized(): Boolean = account != null

}
