/*
 * Adapts the Passport PIN manager to the PIN storage interface. Reads and writes pass straight
 * through with their timeout, and the timeout getter reports the provider's value.
 */
package com.yandex.bank.sdk.di.modules

import passport.PassportPinManager
import pins.PinStorage
import settings.PinTimeoutProvider
import kotlin.time.Duration

internal class PassportPinStorage(
    private val storage: PassportPinManager,
    private val timeoutProvider: PinTimeoutProvider
) : PinStorage {
    override suspend fun getPin(timeout: Duration): Result<String> =
        storage.getPin(timeout)

    override suspend fun savePin(pin: String, timeout: Duration): Result<Unit> =
        storage.savePin(pin, timeout)

    /**
     * Takes a one-time snapshot of the observed timeout instead of subscribing to it, and the
     * result may be null.
     */
    override fun getTimeout(): Long? = timeoutProvider.observeTimeout().value
}
