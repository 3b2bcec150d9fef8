package ru.elranor.android.sdk.navigator.data.local.auth

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/** Resumes a pending AuthProviderImpl.requestAuth once the host has signed the user in. */
class AuthRequestCallback(private val continuation: Continuation<Result<Unit>>) {

    fun onTokenReceived(token: String) {
        val previous = AuthProviderImpl.account
        AuthProviderImpl.accountState.value = previous?.copy(token = token)
            ?: TankerSdkAccount(token = token, login = null, email = null, uid = null)
        continuation.resume(Result.success(Unit))
    }
}

/** requestAuth failed: the host registered no sign-in (TankerSdk.mapController). */
object TankerAuthRequestException : Exception("No sign-in is registered")
