/*
 * Fetches the settings of a chat, named by a nullable string, as a suspending use case run on the
 * background dispatcher. It builds an AuthorizedApiCalls flow from the user component flow, takes
 * its first value and uses it to make the request.
 */
package com.yandex.messaging.internal.chat.info.settings.domain

import com.yandex.messaging.domain.SuspendUseCase
import com.yandex.messaging.internal.authorized.UserComponentHolder
import com.yandex.messaging.internal.authorized.userComponentFlow
import com.yandex.messaging.internal.entities.ChatSettingsParams
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.internal.net.getChatSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import coroutines.DispatcherProvider

internal class GetChatSettingsUseCase(
    private val dispatchers: DispatcherProvider,
    private val userComponentHolder: UserComponentHolder,
) : SuspendUseCase<String?, ChatSettingsParams?>(dispatchers.background) {
    override suspend fun run(params: String?): ChatSettingsParams? {
        // Waits for the first authorized user component, then requests the chat settings.
        val apiFlow: Flow<AuthorizedApiCalls> =
            AuthorizedApiCallsFlow(
                userComponentHolder.userComponentFlow().flowOn(dispatchers.background)
            )

        // first suspends until a component arrives, then cancels the upstream. A null component
        // throws in AuthorizedApiCallsCollector instead.
        val apiRequests = apiFlow.first()
        // params goes to getChatSettings unchanged, including null.
        return apiRequests.getChatSettings(params, dispatchers.background).value()
    }
}
