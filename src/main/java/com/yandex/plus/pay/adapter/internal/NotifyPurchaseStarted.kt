/*
 * Runs the purchase-start callback directly, emitting nothing to the collector.
 */
package com.yandex.plus.pay.adapter.internal

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<*>.notifyPurchaseStarted(onStartPurchaseCallback: () -> Unit) {
    onStartPurchaseCallback()
}
