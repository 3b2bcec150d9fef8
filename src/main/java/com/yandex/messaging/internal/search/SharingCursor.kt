/*
 * Exposes a fixed list through the cursor interface by keeping one position index.
 */
package com.yandex.messaging.internal.search

import com.yandex.messaging.internal.search.GlobalSearchItem

/** The sharing screen's [items] as a search cursor. */
class SharingCursor(private val items: List<GlobalSearchItem>) : SearchCursor {
    /**
     * Before the first move, and for any position out of range, item is null.
     */
    private var position = -1

    override val count: Int get() = items.size

    override val item: GlobalSearchItem? get() = items.getOrNull(position)

    override fun moveToPosition(position: Int) {
        this.position = position
    }
}
