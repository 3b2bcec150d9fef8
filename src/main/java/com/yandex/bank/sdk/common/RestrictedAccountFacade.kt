package com.yandex.bank.sdk.common

import account.AccountFacade
import account.AuthCallback
import android.os.SystemClock
import java.util.concurrent.TimeUnit

/**
 * This facade lets a call through to [implementation] only while fewer than 2 calls
 * (including the current one) were attempted in the last minute
 */
class RestrictedAccountFacade(
    private val implementation: AccountFacade,
) : AccountFacade {

    /**
     * elapsedRealtime is monotonic, so changes to the wall clock do not move the window.
     */
    private val currentTimeProvider = { SystemClock.elapsedRealtime() }

    private val callTimestamps = arrayListOf<Long>()

    /**
     * @return **true** if a new call can be executed
     *
     * @return **false** if no more call are allowed
     */
    private fun checkCallRestrictions(): Boolean {
        val currentTime = currentTimeProvider()
        // Each attempt is recorded before pruning, so refused calls also count and keep extending
        // the block.
        callTimestamps.add(currentTime)
        callTimestamps.removeAll { (currentTime - it) > WINDOW_MILLIS }
        // With a limit of 2, the first call passes (size 1) and a second within 60 s is refused
        // (size 2).
        return callTimestamps.size < MAX_CALLS_COUNT
    }

    override fun authorize(callback: AuthCallback) {
        if (checkCallRestrictions()) {
            implementation.authorize(callback)
        } else {
            callback.onError(RateLimitException())
        }
    }

    override fun authorizeSilently(callback: AuthCallback) {
        if (checkCallRestrictions()) {
            implementation.authorizeSilently(callback)
        } else {
            callback.onError(RateLimitException())
        }
    }

    class RateLimitException : Exception("onNeedAuthorize called too often")

    private companion object {
        const val MAX_CALLS_COUNT = 2
        val WINDOW_MILLIS = TimeUnit.MINUTES.toMillis(1)
    }
}
