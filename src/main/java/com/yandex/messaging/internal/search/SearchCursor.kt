package com.yandex.messaging.internal.search

import com.yandex.messaging.internal.search.GlobalSearchItem

/** A list of found items read a row at a time: [moveToPosition] picks the row that [item] gives. */
interface SearchCursor {
    val count: Int

    val item: GlobalSearchItem?

    fun moveToPosition(position: Int)
}
