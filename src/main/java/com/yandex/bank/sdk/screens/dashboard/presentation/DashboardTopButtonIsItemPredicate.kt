/*
 * Claims an item for the top button delegate by runtime type only, ignoring the list and position.
 */
package com.yandex.bank.sdk.screens.dashboard.presentation

import dashboardmodel.DashboardTopButtonItem

object DashboardTopButtonIsItemPredicate: Function3<Any, List<Any>, Int, Boolean> {
    override fun invoke(item: Any, list: List<Any>, position: Int): Boolean {
        return item is DashboardTopButtonItem
    }
}
