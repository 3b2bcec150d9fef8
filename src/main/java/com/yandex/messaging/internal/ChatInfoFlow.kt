/*
 * Turns a stream of API responses into chat info values and skips any response whose chatInfo() is
 * null.
 */
package com.yandex.messaging.internal

import com.yandex.messaging.internal.net.ApiResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ChatInfoFlow(
    private val upstream: Flow<ApiResponse>
) : Flow<ChatInfo> {

    override suspend fun collect(collector: FlowCollector<ChatInfo>) {
        // Values are emitted in upstream order.
        upstream.collect { apiResponse ->
            apiResponse.chatInfo()?.let { chatInfo -> collector.emit(chatInfo) }
        }
    }
}
