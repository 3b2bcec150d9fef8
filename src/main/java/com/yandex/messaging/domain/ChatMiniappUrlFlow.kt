/*
 * Turns a stream of metadata into a stream of miniapp URLs, emitting one value for each upstream
 * value.
 */
package com.yandex.messaging.domain

import com.yandex.messaging.internal.entities.Metadata
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ChatMiniappUrlFlow(
    private val upstream: Flow<Metadata?>,
) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect {
            // Null metadata, a null URL and a blank URL all emit null.
            collector.emit(it?.miniappUrl.takeIf { url -> !url.isNullOrBlank() })
        }
    }
}
