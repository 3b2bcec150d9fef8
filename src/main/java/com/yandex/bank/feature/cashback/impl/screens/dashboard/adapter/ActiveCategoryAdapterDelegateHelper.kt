/*
 * Builds the dashboard list's adapter from two view-binding delegates, one per item class, so each
 * row's layout is picked by its item's class.
 */
package com.yandex.bank.feature.cashback.impl.screens.dashboard.adapter

import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import cashbackitems.ActiveCategoryItem
import entities.SelectCategoryButtonItem

/** The cashback dashboard's list: active categories and promo buttons; a button opens its promo's categories by [onSelectCategory]. */
internal class ActiveCategoryAdapterDelegateHelper(val onSelectCategory: (promoId: String) -> Unit) {

    /**
     * Each call makes a new adapter. The button delegate gets this helper so its rows can call
     * onSelectCategory.
     */
    fun adapter() = ListDelegationAdapter<List<Any?>>(
        adapterDelegateViewBinding<ActiveCategoryItem, Any?, cashbackbinding.ActiveCashbackItemBinding>(
            ActiveCategoryBindingFactory, ActiveCategoryIsItemPredicate(), ActiveCategoryInflater, ActiveCategoryDelegateInit
        ),
        adapterDelegateViewBinding<SelectCategoryButtonItem, Any?, cashbackbinding.SelectCategoryButtonBinding>(
            SelectCategoryButtonBindingFactory, SelectCategoryButtonIsItemPredicate(), SelectCategoryButtonInflater,
            SelectCategoryButtonDelegateInit(this)
        )
    )
}
