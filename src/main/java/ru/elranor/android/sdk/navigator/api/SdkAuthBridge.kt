package ru.elranor.android.sdk.navigator.api

import ru.elranor.android.sdk.navigator.data.local.auth.AuthRequestCallback

/** The host's sign-in, as the SDK asks for it: a login screen, or a fresh token for a known account. */
interface LoginRequester {
    suspend fun requestNewToken(accountId: Long, clientId: String, clientSecret: String): String
    fun requestLogin(callback: LoginCallback)
    suspend fun logout()
}

/** Told the token once the host's login screen has signed the user in. */
fun interface LoginCallback {
    fun onTokenReceived(token: String)
}

/**
 * Joins the host's sign-in to the SDK (TankerSdk.mapController): AuthProviderImpl.requestAuth asks
 * it for a login and resumes when the host hands the token back.
 */
class SdkAuthBridge(private val requester: LoginRequester) {

    /** Gives other embedded SDKs a token for an account that is already signed in. */
    val tokenProvider: SdkAuthBridge get() = this

    suspend fun requestToken(uid: Long, clientId: String, clientSecret: String): String =
        requester.requestNewToken(uid, clientId, clientSecret)

    /** Signs the host out when an embedded SDK logs its account out. */
    suspend fun logout() = requester.logout()

    fun request(callback: AuthRequestCallback) {
        requester.requestLogin { token -> callback.onTokenReceived(token) }
    }
}
