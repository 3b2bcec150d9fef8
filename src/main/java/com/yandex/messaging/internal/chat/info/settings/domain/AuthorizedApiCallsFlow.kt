/*
 * Turns a flow of user components into a flow of AuthorizedApiCalls. Each collect starts a new
 * collection of the upstream flow.
 */
package com.yandex.messaging.internal.chat.info.settings.domain

import com.yandex.messaging.internal.authorized.UserComponent
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AuthorizedApiCallsFlow(
    private val upstream: Flow<UserComponent?>,
) : Flow<AuthorizedApiCalls> {
    override suspend fun collect(collector: FlowCollector<AuthorizedApiCalls>) {
        // Wrapping the downstream collector maps every upstream emission inside
        // AuthorizedApiCallsCollector.emit.
        upstream.collect(AuthorizedApiCallsCollector(collector))
    }
}
