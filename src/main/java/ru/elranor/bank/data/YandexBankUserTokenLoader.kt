/*
 * Mirrors the host's current account uid into a state flow that the bank SDK observes, and sends
 * token requests to the map controller's token provider.
 */
package ru.elranor.bank.data

import bankauth.BankUserTokenLoader
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl

class YandexBankUserTokenLoader : BankUserTokenLoader {

    private val tokenFlow = MutableStateFlow<Long?>(null)

    /**
     * Subscribes on the navigator scope; the flow stays null until the first account emission.
     */
    init {
        AuthProviderImpl.accountState.onEach {
            tokenFlow.value = it?.uid
        }.launchIn(TankerSdk.getNavigator().scopes)
    }

    override fun requestNewToken(uid: Long, clientId: String, secretId: String): String {
        // Blocks the calling thread until the request finishes; a missing controller or provider
        // returns an empty string.
        return runBlocking { TankerSdk.mapController?.tokenProvider?.requestToken(uid, clientId, secretId) ?: "" }
    }

    override fun setToken(token: String) = Unit

    override fun getTokenFlow(): StateFlow<Long?> {
        return tokenFlow
    }

    override fun logout() {
        // The SDK names no account from here on; the host's sign-in follows (its account state then stays null).
        tokenFlow.value = null
        // Logout runs asynchronously, so this returns before it completes.
        TankerSdk.getNavigator().scopes.launch { TankerSdk.mapController?.logout() }
    }
}
