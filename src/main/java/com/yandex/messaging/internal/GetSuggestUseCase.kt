/*
 * Fetches text suggestions on the IO dispatcher handed to the base use case, first suspending
 * until the user component exists and then asking its suggest controller.
 */
package com.yandex.messaging.internal

import com.yandex.messaging.domain.SuspendUseCase
import com.yandex.messaging.internal.authorized.UserComponentHolder
import com.yandex.messaging.internal.authorized.awaitUserComponent
import com.yandex.messaging.internal.entities.GetSuggestParam
import coroutines.DispatcherProvider

class GetSuggestUseCase(
    private val userComponentHolder: UserComponentHolder,
    dispatchers: DispatcherProvider
) : SuspendUseCase<GetSuggestParam, List<String>>(dispatchers.io) {

    override suspend fun run(param: GetSuggestParam): List<String> {
        val userComponent = userComponentHolder.awaitUserComponent()
        // A null from the controller becomes an empty list, so callers always get a list.
        return userComponent.suggestController().getSuggest(param) ?: emptyList()
    }
}
