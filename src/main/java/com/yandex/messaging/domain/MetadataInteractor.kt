/*
 * Provides chat metadata as a flow that follows the current chat flow source for a request,
 * switching sources whenever the bridge emits a new one.
 */
package com.yandex.messaging.domain

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.authorized.chat.ChatScopeBridge
import com.yandex.messaging.internal.entities.Metadata
import experiments.ExperimentConfig
import coroutines.DispatcherProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn

class MetadataInteractor(
    private val chatScopeBridge: ChatScopeBridge,
    private val dispatchers: DispatcherProvider,
    @Suppress("UNUSED") private val experimentConfig: ExperimentConfig,
) {

    fun getChatMetadata(chatRequest: ChatRequest): Flow<Metadata?> {
        // flatMapLatest cancels collection of the previous source's chatFlow when a new source
        // arrives, and flowOn runs all the upstream work on the handler dispatcher.
        return chatScopeBridge.observeChatFlowSource(chatRequest).flatMapLatest { chatFlowSource ->
            chatFlowSource.chatMetadataController().chatFlow()
        }.flowOn(dispatchers.handlerDispatcher)
    }
}
