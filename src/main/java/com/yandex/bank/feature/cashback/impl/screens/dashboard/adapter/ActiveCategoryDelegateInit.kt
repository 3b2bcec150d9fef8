/*
 * Wires each new active category holder: one shared reference holds the current image request,
 * written by the bind step and read by the recycle step, so a reused row's pending load can be
 * disposed of.
 */
package com.yandex.bank.feature.cashback.impl.screens.dashboard.adapter

import kotlin.jvm.internal.Ref
import images.ImageModel
import cashbackitems.ActiveCategoryItem
import adapters.DelegateViewHolder
import cashbackbinding.ActiveCashbackItemBinding

internal object ActiveCategoryDelegateInit :
    (DelegateViewHolder<ActiveCategoryItem, ActiveCashbackItemBinding>) -> Unit {

    override fun invoke(holder: DelegateViewHolder<ActiveCategoryItem, ActiveCashbackItemBinding>) {
        val iconRequest = Ref.ObjectRef<ImageModel.Request>()

        holder.bind(ActiveCategoryBind(holder, iconRequest))
        holder.onViewRecycled(ActiveCategoryRecycle(iconRequest))
    }
}
