/*
 * Forwards into the given collector every contact cursor from a new ContactsFlowBody, built for
 * one organization id and the fixed query.
 */
package com.yandex.messaging.internal

import e80.ContactCursor
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

internal class ContactsFlatMapLatest(
    private val useCase: GetContactListUseCase,
    private val query: String?,
) {
    suspend fun collectFor(collector: FlowCollector<ContactCursor>, orgId: Long) {
        collector.emitAll(flow<ContactCursor> {
            // A new body is created on each call, so each orgId gets its own snapshot reference.
            ContactsFlowBody(useCase, query, orgId).run { collectContacts() }
        })
    }
}
