/*
 * Matches the credit account loader row by runtime type alone; the list and position arguments are
 * ignored.
 */
package com.yandex.bank.sdk.screens.dashboard.presentation

import dashboardui.CreditAccountLoaderItem

object CreditAccountLoaderIsItemPredicate : Function3<Any, List<Any>, Int, Boolean> {
    override fun invoke(item: Any, list: List<Any>, position: Int): Boolean {
        return item is CreditAccountLoaderItem
    }
}
