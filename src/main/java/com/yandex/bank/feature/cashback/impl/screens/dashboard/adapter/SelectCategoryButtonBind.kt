/*
 * Binds the select-categories button item onto its custom view on every bind: it sets the texts,
 * the visibility and the icon list, then the click handling.
 */
package com.yandex.bank.feature.cashback.impl.screens.dashboard.adapter

import androidx.core.view.isVisible
import com.yandex.bank.core.permissions.ItemClickListener
import com.yandex.bank.core.utils.text.toCharSequence
import cashbackbinding.SelectCategoryButtonBinding
import entities.SelectCategoryButtonItem
import adapters.DelegateViewHolder
import cashbacklisteners.SelectCategoryListener

internal class SelectCategoryButtonBind(
    private val holder: DelegateViewHolder<SelectCategoryButtonItem, SelectCategoryButtonBinding>,
    private val helper: ActiveCategoryAdapterDelegateHelper
) : (List<Any>) -> Unit {

    override fun invoke(payloads: List<Any>) {
        holder.binding.rootView.apply {
            val item = holder.item
            binding.apply {
                title.text = item.title.toCharSequence(context)
                // When description is null, the view is only hidden and its old text stays in
                // place, because the text is set only for a non-null description.
                description.isVisible = item.description != null
                itemsText.isVisible = item.images.isNotEmpty()
                imageRecycler.isVisible = item.images.isNotEmpty()

                item.description?.let {
                    description.text = it.toCharSequence(context)
                }
                // A null itemsText clears the text, but whether it is shown depends on images
                // being non-empty, not on itemsText.
                itemsText.text = item.itemsText?.toCharSequence(context)

                imageRecycler.adapter = iconsAdapter
                iconsAdapter.items = item.images
            }
            // Both listeners are reassigned on every bind, so they always refer to the currently
            // bound item and the current helper.
            setOnClickListener(ItemClickListener(this, item, 1))
            selectCategoryListener = SelectCategoryListener(helper)
        }
    }
}
