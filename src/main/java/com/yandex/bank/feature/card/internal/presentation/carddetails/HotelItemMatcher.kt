/*
 * Accepts an item only when it is a CardItem; the list and position are ignored.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

import cardscreen.CardItem

private class HotelItemMatcher : (Any?, List<Any?>, Int) -> Boolean {

    override fun invoke(item: Any?, items: List<Any?>, position: Int): Boolean = item is CardItem
}
