/*
 * Lets a collector of AuthorizedApiCalls receive user components, mapping each one to its API
 * calls before forwarding it.
 */
package com.yandex.messaging.internal.chat.info.settings.domain

import com.yandex.messaging.internal.authorized.UserComponent
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import kotlinx.coroutines.flow.FlowCollector

internal class AuthorizedApiCallsCollector(
    private val collector: FlowCollector<AuthorizedApiCalls>,
) : FlowCollector<UserComponent?> {
    override suspend fun emit(param: UserComponent?) {
        // Upstream must not emit null: the !! operator then throws NullPointerException and ends
        // collection.
        collector.emit(param!!.authorizedApiCalls())
    }
}
