/*
 * Sets up each select-categories button holder by registering a bind step that carries the helper,
 * which SelectCategoryButtonBind passes to the view's selection listener; no recycle step is
 * registered.
 */
package com.yandex.bank.feature.cashback.impl.screens.dashboard.adapter

import cashbackbinding.SelectCategoryButtonBinding
import entities.SelectCategoryButtonItem
import adapters.DelegateViewHolder

internal class SelectCategoryButtonDelegateInit(
    private val helper: ActiveCategoryAdapterDelegateHelper
) : (DelegateViewHolder<SelectCategoryButtonItem, SelectCategoryButtonBinding>) -> Unit {

    override fun invoke(
        holder: DelegateViewHolder<SelectCategoryButtonItem, SelectCategoryButtonBinding>
    ) {
        holder.bind(SelectCategoryButtonBind(holder, helper))
    }
}
