/*
 * Maps one message value to its preview flow. System messages become a single preview of their raw
 * text; other messages become a flow that rebuilds the preview whenever the author's name changes.
 */
package com.yandex.messaging.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

internal class RunLambdaFlatMapLatest(
    private val useCase: GetLastMessagePreviewUseCase,
    private val lastMessage: GetLastMessageUseCase.LastMessage,
) : suspend (CommunicationFullScreenInfoBinding.Info) -> Flow<GetLastMessagePreviewUseCase.Preview> {
    override suspend fun invoke(message: CommunicationFullScreenInfoBinding.Info): Flow<GetLastMessagePreviewUseCase.Preview> {
        // A system message without text yields an empty flow, so no preview is emitted for it.
        if (message.isSystemMessage) {
            return message.text?.let {
                flowOf(GetLastMessagePreviewUseCase.Preview(
                    it,
                    message.status,
                    message.timestamp,
                ))
            } ?: return emptyFlow()

        }
        val chat = lastMessage.chat
        val senderId = message.authorId
        val text = message.text.toString()
        // Without an author id, the fallback name is the only author value. With an id, each
        // user-info update yields a new name, and flatMapLatest drops the text built for the
        // previous name.
        return (senderId?.let { AuthorNameFlow(useCase.markNotificationsRepository.observeUserInfo(it)) } ?: flowOf(
            useCase.authorFallback)).flatMapLatest(
            TextFlatMapLatest(
                useCase,
                chat,
                text,
            )
        ).run { RunLambdaMap(this, message) }
    }
}
