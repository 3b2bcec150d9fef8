/*
 * Does the per-item mapping for AuthorNameFlow: each UserInfo received is passed downstream as its
 * displayName, in arrival order.
 */
package com.yandex.messaging.internal

import com.yandex.messaging.internal.entities.UserInfo
import kotlinx.coroutines.flow.FlowCollector

internal class AuthorNameFlowCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<UserInfo> {
    override suspend fun emit(value: UserInfo) {
        downstream.emit(value.displayName)
    }
}
