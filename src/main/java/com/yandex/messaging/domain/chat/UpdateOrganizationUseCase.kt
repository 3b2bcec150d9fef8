/*
 * Updates a chat's organization away from the caller's dispatcher. On the background dispatcher it
 * resolves the chat's scope from the request and delegates to that scope's
 * ChatOrganizationController.
 */
package com.yandex.messaging.domain.chat

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.authorized.chat.ChatScopeBridge
import kotlinx.coroutines.withContext
import coroutines.DispatcherProvider
import usecase.UseCase

internal class UpdateOrganizationUseCase(
    private val chatScopeBridge: ChatScopeBridge,
    private val dispatchers: DispatcherProvider,
) : UseCase<UpdateOrganizationUseCase.Params, UpdateOrganizationResult> {

    override suspend fun execute(params: Params): UpdateOrganizationResult {
        // withContext suspends the caller until the update finishes and rethrows anything the
        // update throws.
        return withContext(dispatchers.background) {
            chatScopeBridge.getScope(params.chatRequest).chatOrganizationController()
                .updateOrganization(orgId = params.orgId)
        }
    }

    data class Params(
        val chatRequest: ChatRequest,
        val orgId: Long,
    )
}
