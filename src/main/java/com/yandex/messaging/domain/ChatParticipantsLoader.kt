/*
 * Loads one chat's participants by getting the request's chat flow source from the scope bridge
 * and asking its participants controller, with the reduced params passed through unchanged.
 */
package com.yandex.messaging.domain

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.authorized.chat.ChatScopeBridge
import com.yandex.messaging.internal.entities.ChatParticipantsReducedParams

suspend fun loadChatParticipants(
    scopeBridge: ChatScopeBridge,
    request: ChatRequest,
    participantsParams: ChatParticipantsReducedParams,
) =
    scopeBridge.getChatFlowSource(request).chatParticipantsController().getParticipants(
        participantsParams
    )
