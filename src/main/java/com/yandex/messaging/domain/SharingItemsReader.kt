/*
 * Reads sharing items from the cache database: it picks a query by org id, wraps it in a sharing
 * cursor and returns every row that passes the filter.
 */
package com.yandex.messaging.domain

import com.yandex.messaging.internal.search.GlobalSearchItem
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import com.yandex.messaging.internal.storage.SharingCursor
import sharing.SharingFilter

fun readSharingItems(cacheStorage: MessengerCacheStorage, orgId: Long?, filter: SharingFilter): List<GlobalSearchItem> {
    // Null selects all items, 0 selects personal ones, and any other id selects that organization,
    // so orgId 42 runs forOrganization(42).
    val sharingCursor = orgId.let {
        (if (it == null) {
            cacheStorage.database.sharingQueries.all()
        } else if (it == 0L) {
            cacheStorage.database.sharingQueries.personal()
        } else {
            cacheStorage.database.sharingQueries.forOrganization(it)
        }).let { SharingCursor(it) }
    }
    // The cursor is closed only after readAll has built the list.
    return sharingCursor.readAll(filter).also {
        sharingCursor.close()
    }
}
