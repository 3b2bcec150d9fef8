/*
 * Matches an item to this delegate only when it is a PagingErrorItem, ignoring list and position.
 */
package com.yandex.bank.sdk.screens.dashboard.presentation

import items.PagingErrorItem

internal class PagingErrorMatcher : Function3<Any?, List<Any?>, Int, Boolean> {
    override fun invoke(oldItem: Any?, items: List<Any?>, position: Int): Boolean {
        return oldItem is PagingErrorItem
    }
}
