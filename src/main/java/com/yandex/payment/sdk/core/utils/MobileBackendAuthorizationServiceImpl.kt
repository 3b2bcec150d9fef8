/*
 * Resolves the auth token used for mobile backend calls and lets callers drop it.
 * resolveAuthorization builds a token from the payer's OAuth token and uid, then either returns it
 * as is or, in exchange mode, swaps it through the passport adapter. The exchanged token is cached
 * in exchangedToken and reused by later calls. dropCurrentToken clears that cache and removes the
 * token through the adapter, so the next resolve exchanges again. Both network operations are
 * wrapped in reporter analytics tracking.
 */
package com.yandex.payment.sdk.core.utils

import android.content.Context
import com.yandex.payment.sdk.core.data.Payer
import com.yandex.xplat.common.Promise
import com.yandex.xplat.common.Promises
import com.yandex.xplat.common.YSError
import com.yandex.xplat.payment.sdk.AnalyticsContext
import com.yandex.xplat.payment.sdk.AuthToken
import com.yandex.xplat.payment.sdk.MobileBackendInvalidAuthorizationError
import errors.passportAdapterErrorMessage
import extensions.toPromise
import mobilebackend.AuthorizationService
import mobilebackend.Reporter
import mobilebackend.isNetworkError
import passport.PassportEnvironments

internal class MobileBackendAuthorizationServiceImpl(
    private val context: Context,
    private val payer: Payer,
    private val exchangeOauth: Boolean,
    private val testEnvironment: Boolean,
    private val reporter: Reporter,
) : AuthorizationService {
    /**
     * Shared cache between the two methods: set after a successful exchange and cleared on every
     * dropCurrentToken call, even one that then fails.
     */
    private var exchangedToken: String? = null

    override fun resolveAuthorization(): Promise<AuthToken?> {
        // When the payer data yields no token, the chain resolves null rather than rejecting.
        return AuthToken.create(payer.oauthToken, payer.uid).toPromise()
            .flatThen { auth ->
                if (auth == null) {
                    Promises.resolve(null)
                } else if (!exchangeOauth) {
                    Promises.resolve(auth)
                } else {
                    val adapter = PassportUtils.passportAdapter()
                    // Without a passport adapter, exchange mode cannot work, so the call rejects
                    // with an exchange failure instead of falling back to the raw token.
                    if (adapter == null) {
                        Promises.reject(MobileBackendInvalidAuthorizationError.exchangeFailed(passportAdapterErrorMessage("exchange")))
                    } else {
                        // A local copy lets the mutable property be smart-cast to non-null.
                        val exchangedTokenCopy = exchangedToken
                        if (exchangedTokenCopy != null) {
                            // A cached exchanged token is reused with the current uid, skipping
                            // another exchange until the token is dropped.
                            Promises.resolve(AuthToken(exchangedTokenCopy, auth.uid))
                        } else {
                            val exchangeToken = adapter.exchangeFunction(context, testEnvironment)
                            val environment = if (testEnvironment) PassportEnvironments.TESTING else PassportEnvironments.PRODUCTION
                            val exchangeOauthTokenPromise: Promise<AuthToken?> = Promises.promise<String> { resolve, reject ->
                                try {
                                    // The uid must parse as a Long. A parse failure throws inside
                                    // the try and becomes a rejection like any exchange error.
                                    resolve(exchangeToken(auth.uid.toLong(), environment))
                                } catch (e: Throwable) {
                                    reject(YSError(e.message ?: e::class.java.name, e))
                                }
                            }
                                .catch { error ->
                                    if (isNetworkError(error)) {
                                        Promises.reject(error)
                                    } else {
                                        Promises.reject(MobileBackendInvalidAuthorizationError.exchangeFailed(error.message))
                                    }
                                }
                                .then { newToken ->
                                    exchangedToken = newToken
                                    // Fires when the exchange hands back the very token that was
                                    // sent in.
                                    if (newToken == auth.oauthToken) {
                                        reporter.report(AnalyticsContext.simpleEvent("received_same_oauth_token"))
                                    }
                                    AuthToken(newToken, auth.uid)
                                }
                            // The tracked promise is the value of this branch and so the result
                            // seen by the caller.
                            reporter.trackPromise(AnalyticsContext.simpleEvent("exchange_oauth_token"), exchangeOauthTokenPromise)
                        }
                    }
                }
            }
    }

    override fun dropCurrentToken(): Promise<Boolean> {
        val token = exchangedToken
        exchangedToken = null
        // Clearing happens before this check. In exchange mode, dropping with nothing cached is an
        // error. Without exchange, nothing is cached, so the call resolves false.
        if (exchangeOauth && token == null) {
            return Promises.reject(MobileBackendInvalidAuthorizationError.dropFailed("Current exchanged Oauth token is not set"))
        }
        if (token == null) {
            return Promises.resolve(false)
        }
        val passportAdapter = PassportUtils.passportAdapter()
            ?: return Promises.reject(MobileBackendInvalidAuthorizationError.dropFailed(passportAdapterErrorMessage("drop")))

        val dropTokenPromise = Promises.promise<Boolean> { resolve, reject ->
            try {
                passportAdapter.removeToken(context, token)
                resolve(true)
            } catch (e: Throwable) {
                reject(YSError(e.message ?: e::class.java.name, e))
            }
        }
        // Resolves true only after removeToken returns without throwing.
        return reporter.trackPromise(AnalyticsContext.simpleEvent("drop_oauth_token"), dropTokenPromise)
    }
}
