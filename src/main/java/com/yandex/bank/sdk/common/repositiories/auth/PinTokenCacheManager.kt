package com.yandex.bank.sdk.common.repositiories.auth

import android.os.SystemClock
import com.yandex.bank.sdk.common.SdkStateDispatcher
import com.yandex.bank.sdk.rconfig.RemoteConfig
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pin.PinService
import pintoken.PinTokenState
import uz0.a_2

internal class PinTokenCacheManager(
    private val stateDispatcherProvider: a_2<SdkStateDispatcher>,
    private val remoteConfig: RemoteConfig,
    private val scope: CoroutineScope,
    private val pinService: PinService
) {
    /**
     * Starts empty. A null timestamp is treated as valid by isTokenValid.
     */
    private val tokenCache = AtomicReference(
        PinTokenState(
            timestamp = null,
            token = null
        )
    )

    fun getPinToken(requireValid: Boolean): String? =
        with(tokenCache.get()) {
            // With requireValid false, the cached token is returned even if expired, and may be
            // null.
            if (!requireValid || isTokenValid()) {
                token
            } else {
                null
            }
        }

    /**
     * Check if the stored PIN token is still valid.
     *
     * @return true if the PIN methods are off, if no timestamp is stored, or if the token is present and still
     *  valid, false otherwise
     */
    fun isTokenValid(): Boolean {
        if (!pinService.isPinEnabled()) {
            return true
        }
        val tokenContainer = tokenCache.get()
        return when {
            tokenContainer.timestamp == null -> true
            tokenContainer.token == null -> false
            else -> {
                // Example: validTimeSeconds 300 gives 300000 ms, so a token stamped at
                // elapsedRealtime 1000 stays valid until 301000.
                val tokenDurationMs = TimeUnit.SECONDS
                    .toMillis(remoteConfig.getExperiment(remoteConfig.defaults.pinExperiment).data.validTimeSeconds)
                val validUntilMs = tokenContainer.timestamp + tokenDurationMs

                // elapsedRealtime is monotonic, so wall-clock changes can't stretch or cut
                // validity. The timestamp must come from this same clock.
                validUntilMs > SystemClock.elapsedRealtime() // is token still valid
            }
        }
    }

    /**
     * Validate PIN if necessary on return to the app.
     *
     * If PIN methods are enabled:
     * - if the cached token is valid, it is cleared so PIN will need to be requested on the next attempt to get the
     *  token
     * - if the cached token is invalid, the backend is checked for still being validated
     * - if the token is still validated according to the backend, the state dispatcher is notified
     * - if the token is invalidated on the backend, the token is cleared too
     */
    fun validatePinOnReturningToApp() {
        // The dispatcher is resolved on the calling thread, before the coroutine starts.
        val stateDispatcher = stateDispatcherProvider.get()
        // Runs asynchronously, so the caller returns before the cache changes.
        scope.launch {
            when {
                // A still-valid token is dropped, so the next getPinToken yields null and a new
                // PIN is needed.
                isTokenValid() -> tokenCache.updateAndGet {
                    PinTokenState(
                        token = null,
                        timestamp = null
                    )
                }
                pinService.checkPin() -> stateDispatcher.onPinValidated()
                else -> tokenCache.updateAndGet {
                    PinTokenState(
                        token = null,
                        timestamp = null
                    )
                }
            }
        }
    }

    fun clearCache() {
        tokenCache.updateAndGet {
            PinTokenState(
                timestamp = null,
                token = null
            )
        }
    }
}
