/*
 * Adapter delegate check that accepts an entry only when it is an AboutItem, ignoring the list and
 * the position.
 */
package com.yandex.bank.feature.about.internal.presentation

import entities.AboutItem

internal object AboutItemPredicate : Function3<Any?, List<*>, Int, Boolean> {
    override operator fun invoke(
        item: Any?,
        items: List<*>,
        position: Int
    ): Boolean {
        return item is AboutItem
    }
}
