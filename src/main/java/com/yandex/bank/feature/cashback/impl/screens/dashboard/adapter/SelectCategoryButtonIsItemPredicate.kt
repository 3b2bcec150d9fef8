/*
 * Claims a list entry for the select-categories delegate only if it is a SelectCategoryButtonItem;
 * list and index are ignored.
 */
package com.yandex.bank.feature.cashback.impl.screens.dashboard.adapter

import entities.SelectCategoryButtonItem

class SelectCategoryButtonIsItemPredicate : (Any?, List<Any?>, Int) -> Boolean {

    override fun invoke(item: Any?, list: List<Any?>, index: Int): Boolean {
        return item is SelectCategoryButtonItem
    }
}
