/*
 * Connects a BillingClient on demand with a limited number of retries and ends the connection
 * again after an idle period. connectIfNeeded runs entirely under a mutex. Each successful
 * connect, or each call that finds the client already ready, restarts a delayed job on a private
 * scope that ends the connection. That job takes the same mutex, so a close cannot run while a
 * connect is in progress. connectSlowly turns the listener callback of startConnection into a
 * suspending wait for the first setup result.
 */
package com.yandex.plus.pay.common.internal.google.network.connection

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import com.yandex.plus.core.analytics.logging.LogTag
import com.yandex.plus.core.analytics.logging.Logger
import u0.createScopeContext
import vt0.BillingAutocloseableConnector
import vt0.BillingConnectResult
import java.util.concurrent.TimeUnit

internal class GoogleBillingAutocloseableConnector(
    private val logger: Logger,
    ioDispatcher: CoroutineDispatcher
) : BillingAutocloseableConnector {

    private val retryDelayMillis: Long = 500L

    private val closeDelayMillis: Long = DEFAULT_CLOSE_DELAY_MILLIS

    private val maxConnectionAttempts: Int = 3

    private val scope = CoroutineScope(ioDispatcher + createScopeContext())

    private val mutex = Mutex()

    @Volatile
    private var connectionJob: Job? = null

    override suspend fun connectIfNeeded(billingClient: BillingClient): BillingConnectResult = mutex.withLock {
        if (billingClient.isReady) {
            // Even when the client is already ready, the close timer is restarted, so the
            // connection stays open for closeDelayMillis after the latest call.
            closeConnectionPostponeThreadUnsafe(billingClient)
            logger.log(LogTag.BILLING, "Billing connection: OK. Already connected.")
            BillingConnectResult.Connected
        } else {
            // Codes 6 and -1 are retried, and any other non-zero code stops the loop at once. With
            // 6 on every try: attempt 1, wait 500 ms, attempt 2, wait 500 ms, attempt 3. The loop
            // then ends without another delay, and Failure carries the third result's code and
            // message.
            var connected = false
            var attempt = 0

            attempt++
            logger.log(LogTag.BILLING, "Start slow connection. Attempt: $attempt")
            var connectResult = connectSlowly(billingClient)

            while (true) {
                if (connectResult.responseCode == 0) {
                    closeConnectionPostponeThreadUnsafe(billingClient)
                    connected = true
                } else if (connectResult.responseCode == 6 || connectResult.responseCode == -1) {
                    if (attempt < maxConnectionAttempts) delay(retryDelayMillis)
                } else {
                    break
                }

                if (connected || attempt >= maxConnectionAttempts) {
                    break
                }

                attempt++
                logger.log(LogTag.BILLING, "Start slow connection. Attempt: $attempt")
                connectResult = connectSlowly(billingClient)
            }

            if (connected) {
                BillingConnectResult.Connected
            } else {
                BillingConnectResult.Failure(connectResult.responseCode, connectResult.debugMessage)
            }
        }
    }

    /**
     * Must be called while holding mutex, because connectionJob is read and replaced without any
     * other guard. Cancelling the earlier job means only the most recent schedule can end the
     * connection.
     */
    private fun closeConnectionPostponeThreadUnsafe(billingClient: BillingClient) {
        if (connectionJob?.isActive == true) {
            connectionJob?.cancel()
        }
        connectionJob = scope.launch {
            delay(closeDelayMillis)
            // Waiting for the lock keeps endConnection from racing a connectIfNeeded call that is
            // using the client.
            mutex.withLock {
                if (billingClient.connectionState != 3) {
                    billingClient.endConnection()
                    logger.log(LogTag.BILLING, "Billing connection: CLOSED.")
                }
            }
        }
    }

    private suspend fun connectSlowly(billingClient: BillingClient): BillingResult =
        callbackFlow {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() {
                    logger.log(LogTag.BILLING, "Billing connection: DISCONNECTED.")
                }

                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    logger.log(LogTag.BILLING, "Billing connection finished. Result: $billingResult")
                    trySendBlocking(billingResult)
                }
            })

            awaitClose()
        }.first()

    companion object {
        // Five minutes, which is 300000 ms.
        val DEFAULT_CLOSE_DELAY_MILLIS = TimeUnit.MINUTES.toMillis(5L)
    }
}
