/*
 * Fills an active cashback category row from its holder's item on every bind: it loads the image,
 * sets the title and percent text, and attaches the info click listener; payloads are not read, so
 * the whole row is redrawn each time.
 */
package com.yandex.bank.feature.cashback.impl.screens.dashboard.adapter

import com.yandex.bank.core.utils.loadInto
import com.yandex.bank.core.utils.text.toCharSequence
import kotlin.jvm.internal.Ref
import images.ImageModel
import ru.yandex.mobile.gasstations.R
import cashbackbinding.ActiveCashbackItemBinding
import cashbackitems.ActiveCategoryItem
import adapters.DelegateViewHolder
import cashbacklisteners.ActiveCategoryClickListener

internal class ActiveCategoryBind(
    private val holder: DelegateViewHolder<ActiveCategoryItem, ActiveCashbackItemBinding>,
    private val iconRequest: Ref.ObjectRef<ImageModel.Request>
) : (List<Any>) -> Unit {

    override fun invoke(payloads: List<Any>) {
        holder.binding.apply {
            // The request is kept in the shared reference so ActiveCategoryRecycle can dispose of
            // it on recycle; each bind replaces the previous one.
            iconRequest.element = holder.item.image.loadInto(cashbackItemImage)
            title.text = holder.item.title.toCharSequence(holder.context)
            percent.text = root.context.getString(R.string.bank_sdk_percentage, holder.item.percent)
            infoIcon.setOnClickListener(ActiveCategoryClickListener(holder, this))
        }
    }
}
