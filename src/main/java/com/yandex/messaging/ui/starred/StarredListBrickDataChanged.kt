/*
 * Shows the empty view only when the new list is empty and the initial load has completed;
 * otherwise hides it.
 */
package com.yandex.messaging.ui.starred

import com.yandex.messaging.paging.PagedLoader
import viewutils.ViewUtils

internal class StarredListBrickDataChanged(private val receiver: StarredListBrick) : (List<Object>) -> Unit {
    override fun invoke(list: List<Object>) {
        ViewUtils.setVisible(receiver.ui.emptyView, list.isEmpty() && receiver.initStateAdapter.state === PagedLoader.LoadState.COMPLETE, false)
    }
}
