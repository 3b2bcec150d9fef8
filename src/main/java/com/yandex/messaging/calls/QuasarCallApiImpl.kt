/*
 * Mirrors the authorization state of whichever profile is current and turns it into a short code
 * for queued callbacks. A coroutine on the main dispatcher collects profile changes and, for each
 * profile, starts a collector on that profile's auth state flow. Each emitted state goes through
 * updateAuthState. A state that maps to a code flushes the auth callback queue. onAuthResult
 * flushes the token queue the same way after a sign-in result.
 */
package com.yandex.messaging.calls

import android.app.Activity.RESULT_OK
import callbacks.CallbackQueue
import com.yandex.messaging.Analytics
import com.yandex.messaging.internal.auth.AuthorizationObservable
import com.yandex.messaging.profile.ProfileHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import quasar.QuasarCallApi
import scopes.CoroutineScopes

public class QuasarCallApiImpl public constructor(
    private val profileHolder: ProfileHolder,
    private val analytics: Analytics,
    coroutineScopes: CoroutineScopes
) : QuasarCallApi {

    private var authState: AuthorizationObservable.AuthState? = null
    private val pendingAuthCallbacks = CallbackQueue<(String) -> Unit>()
    private val pendingTokenCallbacks = CallbackQueue<(String) -> Unit>()

    private var profileJob: Job? = null

    init {
        // follow the auth state of the current profile, restarting on every profile change
        GlobalScope.launch(Dispatchers.Main.immediate) {
            profileHolder.profile.collect {
                // Cancel the previous profile's collector so a stale profile cannot keep
                // overwriting authState.
                profileJob?.cancel()
                // A child of the outer coroutine, so it also runs on Main.immediate.
                profileJob = launch {
                    it.authState.flow.collect { authState ->
                        this@QuasarCallApiImpl.updateAuthState(authState)
                    }
                }
            }
        }
    }

    override fun onAuthResult(resultCode: Int) {
        if (resultCode == RESULT_OK) {
            // A successful result is treated as fully authorized, which also flushes pending auth
            // callbacks with "U" before the token queue is handled.
            updateAuthState(AuthorizationObservable.AuthState.AuthorizedPassport)
        }
        // When the state is null, Syncing or Upgrading, there is no code and the token callbacks
        // stay queued.
        authState?.let {
            authStateCode(it)
        }?.let { code ->
            pendingTokenCallbacks.forEach {
                it.invoke(code)
            }
            pendingTokenCallbacks.clear()
        }
    }

    internal fun authStateCode(authState: AuthorizationObservable.AuthState) =
        when (authState) {
            AuthorizationObservable.AuthState.LimitedAnonymous -> "L"
            AuthorizationObservable.AuthState.LimitedPassport -> "Lu"
            AuthorizationObservable.AuthState.AuthorizedPassport -> "U"
            // no code while the state is not settled yet
            AuthorizationObservable.AuthState.Syncing,
            AuthorizationObservable.AuthState.Upgrading -> null
        }

    private fun updateAuthState(newState: AuthorizationObservable.AuthState?) {
        // The state is stored even when it is null or unsettled, so a later onAuthResult reads the
        // latest value.
        authState = newState
        newState?.let {
            authStateCode(it)
        }?.let { code ->
            pendingAuthCallbacks.forEach {
                it.invoke(code)
            }
            pendingAuthCallbacks.clear()
        }
    }
}
