/*
 * Binds one about-menu row: on every bind, whatever the payloads, it writes the item's title into
 * the name view and attaches a click listener built from the callback and the holder.
 */
package com.yandex.bank.feature.about.internal.presentation

import adapters.DelegateViewHolder
import com.yandex.bank.core.design.design.utils.ViewUtils
import contract.AboutItemClickListener
import databinding.BankSdkItemAboutBinding
import entities.AboutItem

internal class AboutItemBinder(
    private val holder: DelegateViewHolder<AboutItem, BankSdkItemAboutBinding>,
    private val onClick: (AboutItem) -> Unit
) : Function1<List<*>, Unit> {
    /**
     * Payloads are ignored, so partial rebinds redo the whole row.
     */
    override fun invoke(payloads: List<*>) {
        val binding = holder.binding
        binding.name.text = holder.item.title
        ViewUtils.setClickListener(
            binding.container,
            AboutItemClickListener(onClick, holder)
        )
    }
}
