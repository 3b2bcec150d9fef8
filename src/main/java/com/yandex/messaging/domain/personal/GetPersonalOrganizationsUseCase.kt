/*
 * Streams the user's organizations from chat membership updates and leaves out those marked
 * hidden.
 */
package com.yandex.messaging.domain.personal

import com.yandex.messaging.internal.GetPersonalInfoUseCase
import com.yandex.messaging.internal.storage.ChatStorageState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GetPersonalOrganizationsUseCase(
    private val getPersonalInfoUseCase: GetPersonalInfoUseCase,
) : UseCase<Unit, Flow<List<ChatStorageState.Organization>>> {

    override suspend fun execute(input: Unit): Flow<List<ChatStorageState.Organization>> {
        val chatsUpdate = getPersonalInfoUseCase.chatMembershipFlow()
        // Every emission of the membership state is filtered again, so an organization can drop
        // out of the list or come back as its hidden flag changes.
        return chatsUpdate.map { state ->
            state.organizations.filter { !it.isHidden }
        }
    }
}
