/*
 * Exposes the linkHidden flag of each chat backend config as a stream of nullable booleans.
 */
package com.yandex.messaging.internal

import com.yandex.messaging.internal.backendconfig.ChatBackendConfigUseCase.ChatBackendConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ChatLinkHiddenFlow(
    private val upstream: Flow<ChatBackendConfig>
) : Flow<Boolean?> {

    override suspend fun collect(collector: FlowCollector<Boolean?>) {
        // Null flags are passed on unchanged, not filtered out as in ChatInfoFlow.
        upstream.collect { chatBackendConfig ->
            collector.emit(chatBackendConfig.linkHidden)
        }
    }
}
