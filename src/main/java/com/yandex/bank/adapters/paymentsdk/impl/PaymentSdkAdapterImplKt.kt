/*
 * Turns a CardNumberAnalytics observable into a cold Flow, registering one observer per collector
 * that forwards each value it receives.
 */
@file:JvmName("PaymentSdkAdapterImplKt")

package com.yandex.bank.adapters.paymentsdk.impl

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import nl0.CardNumberAnalytics
import nl0.CommunicationFullScreenInfoBinding

internal fun <T> CardNumberAnalytics<T>.asFlow(): Flow<T> = callbackFlow {
    val analyticsObserver = CommunicationFullScreenInfoBinding<T> { trySendBlocking(it) }
    addObserver(analyticsObserver)
    // Removing the observer when collection ends or is cancelled keeps it from outliving the
    // collector.
    awaitClose {
        removeObserver(analyticsObserver)
    }
}
