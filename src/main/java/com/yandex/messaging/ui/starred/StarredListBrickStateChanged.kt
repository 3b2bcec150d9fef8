/*
 * Routes paging load-state changes by load type: INIT states go to the initial-load adapter,
 * APPEND states to the append adapter, and other types are ignored.
 */
package com.yandex.messaging.ui.starred

import com.yandex.messaging.paging.PagedLoader

internal class StarredListBrickStateChanged(private val receiver: StarredListBrick) : (PagedLoader.LoadType, PagedLoader.LoadState) -> Unit {
    override fun invoke(type: PagedLoader.LoadType, state: PagedLoader.LoadState) {
        if (type == PagedLoader.LoadType.INIT) {
            receiver.initStateAdapter.updateState(state)
        } else if (type == PagedLoader.LoadType.APPEND) {
            receiver.appendStateAdapter.updateState(state)
        }
    }
}
