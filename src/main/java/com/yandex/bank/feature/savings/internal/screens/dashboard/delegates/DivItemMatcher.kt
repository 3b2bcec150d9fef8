package com.yandex.bank.feature.savings.internal.screens.dashboard.delegates

import dashboarditems.DivItem

/** Tells whether a dashboard item is rendered by the div widget delegate. */
class DivItemMatcher : (Any, List<Any>, Int) -> Boolean {
    /**
     * Only the runtime type decides; the list and position are ignored.
     */
    override fun invoke(item: Any, items: List<Any>, position: Int): Boolean = item is DivItem
}
