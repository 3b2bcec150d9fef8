package com.yandex.messaging.domain

import chatinfo.ChatInfoUseCase
import com.yandex.messaging.ChatRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Whether the user may complain about the chat: any chat but the user's own saved messages. */
class GetCanReportChatUseCase(private val chatInfoUseCase: ChatInfoUseCase) {
    fun observe(chatRequest: ChatRequest): Flow<Boolean> = chatInfoUseCase(chatRequest).map { !it.isSavedMessages }
}
