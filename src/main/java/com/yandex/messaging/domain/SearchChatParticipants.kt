/*
 * Searches a chat's participants for the query after first resolving the chat flow source from the
 * request.
 */
package com.yandex.messaging.domain

internal suspend fun SearchChatParticipantsUseCase.searchChatParticipants(
    params: SearchChatParticipantsUseCase.Params
) = chatScopeBridge.getChatFlowSource(params.chatRequest)
    .chatParticipantsController().searchParticipants(params.query)
