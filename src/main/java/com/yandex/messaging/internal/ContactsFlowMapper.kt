/*
 * Exposes a Unit signal flow as a flow of contact cursors, with one new contact query per signal.
 */
package com.yandex.messaging.internal

import e80.ContactCursor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ContactsFlowMapper(
    private val source: Flow<Unit>,
    private val useCase: GetContactListUseCase,
    private val orgId: Long?,
    private val query: String?,
) : Flow<ContactCursor> {
    override suspend fun collect(collector: FlowCollector<ContactCursor>) {
        // Nothing is queried until collect is called, and collection ends when the source
        // completes.
        source.collect(ContactsFlowMapCollector(collector, useCase, orgId, query))
    }
}
