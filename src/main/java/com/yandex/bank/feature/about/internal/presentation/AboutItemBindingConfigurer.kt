/*
 * Given a view holder, registers an AboutItemBinder as its bind step, giving every row the same
 * click callback passed in here.
 */
package com.yandex.bank.feature.about.internal.presentation

import adapters.DelegateViewHolder
import databinding.BankSdkItemAboutBinding
import entities.AboutItem

internal class AboutItemBindingConfigurer(private val onClick: (AboutItem) -> Unit) :
    Function1<DelegateViewHolder<AboutItem, BankSdkItemAboutBinding>, Unit> {
    override fun invoke(holder: DelegateViewHolder<AboutItem, BankSdkItemAboutBinding>) {
        holder.bind(AboutItemBinder(holder, onClick))
    }
}
