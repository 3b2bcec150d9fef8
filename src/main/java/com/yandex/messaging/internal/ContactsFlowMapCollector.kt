/*
 * Turns each Unit signal into a new contact query and passes the resulting cursor downstream.
 */
package com.yandex.messaging.internal

import e80.ContactCursor
import e80.CountedCursor
import kotlinx.coroutines.flow.FlowCollector

internal class ContactsFlowMapCollector(
        private val collector: FlowCollector<ContactCursor>,
        private val useCase: GetContactListUseCase,
        private val orgId: Long?,
        private val query: String?,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // The cursor must be a CountedCursor, or the cast throws ClassCastException before
        // anything is emitted.
        val cursor = useCase.queryContacts(orgId, query).also {
            (it as CountedCursor).count
        }
        collector.emit(cursor)
    }
}
