/*
 * Exposes a flow that turns each value emitted upstream into a list of users, one per row, built
 * from the row's guid.
 */
package com.yandex.messaging.domain.contacts

import com.yandex.messaging.internal.entities.BusinessItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import com.yandex.messaging.internal.storage.FailureResponse

class ContactListFlow(private val upstream: Flow<FailureResponse>) : Flow<List<BusinessItem.User>> by upstream.map({ cursor ->
    List(cursor.count) { idx ->
        cursor.moveToPosition(idx)
        BusinessItem.User(cursor.guid)
    }
})
