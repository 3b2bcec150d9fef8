/*
 * Feeds a preview collector from the repository's stream for the last message's reference in the
 * given chat. It switches to a fresh preview flow for each new message value.
 */
package com.yandex.messaging.internal

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest

internal class RunFlatMapLatest(
    private val params: GetLastMessagePreviewUseCase.Params,
    private val useCase: GetLastMessagePreviewUseCase,
) {
    suspend operator fun invoke(
        collector: FlowCollector<GetLastMessagePreviewUseCase.Preview>,
        lastMessage: GetLastMessageUseCase.LastMessage,
    ) {
        // emitAll suspends until the whole chain completes. flatMapLatest cancels the preview flow
        // of an older message value as soon as a newer one arrives.
        collector.emitAll(useCase.messagesRepository.get(
            CommunicationFullScreenInfoBinding.Params(
                params.chatId,
                lastMessage.messageRef,
            ),
        ).flatMapLatest(RunLambdaFlatMapLatest(useCase, lastMessage)))
    }
}
