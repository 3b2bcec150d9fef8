/*
 * Turns a stream of user records into a stream of their display names, emitting one name for each
 * record received.
 */
package com.yandex.messaging.internal

import com.yandex.messaging.internal.entities.UserInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AuthorNameFlow(private val upstream: Flow<UserInfo>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(AuthorNameFlowCollector(collector))
    }
}
