package com.yandex.bank.sdk.screens.upgrade.presentation.main.adapter.viewholder

import android.view.View
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder
import com.yandex.bank.sdk.screens.upgrade.domain.entities.SimpleIdFormFieldEntity
import listitems.StatusWidgetItem
import listitems.UpgradeFieldItem

/** A tap on a form row hands [onClick] the field of the item the row [holder] shows at that time. */
internal class UpgradeFieldClickListener(
    private val onClick: (SimpleIdFormFieldEntity) -> Unit,
    private val holder: AdapterDelegateViewBindingViewHolder<UpgradeFieldItem, *>
) : View.OnClickListener {
    override fun onClick(v: View) = onClick(holder.item.entity.field)
}

/** A tap on the status widget hands [onClick] its action, if it has one. */
internal class StatusWidgetClickListener(
    private val onClick: (String) -> Unit,
    private val holder: AdapterDelegateViewBindingViewHolder<StatusWidgetItem, *>
) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.item.entity.action?.let(onClick)
    }
}
