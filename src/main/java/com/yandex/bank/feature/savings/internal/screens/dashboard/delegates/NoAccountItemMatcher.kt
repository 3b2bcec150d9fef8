package com.yandex.bank.feature.savings.internal.screens.dashboard.delegates

import dashboarditems.NoAccountItem

/** Tells whether a dashboard item is rendered by the no-account delegate. */
class NoAccountItemMatcher : (Any, List<Any>, Int) -> Boolean {
    /**
     * Matches on type alone; the list and position play no part.
     */
    override fun invoke(item: Any, items: List<Any>, position: Int): Boolean = item is NoAccountItem
}
