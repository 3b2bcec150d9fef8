package com.yandex.bank.feature.about.internal.presentation

import android.view.View
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import databinding.AboutViewBinding
import entities.AboutItem

/**
 * The About list's rows; a tap hands the row's item to [onClick].
 */
internal fun aboutViewItemAdapterDelegate(onClick: (AboutItem) -> Unit): AdapterDelegate<List<AboutItem>> =
    adapterDelegateViewBinding(AboutItemInflater, AboutItemPredicate, AboutItemBindingFactory, AboutItemBindingConfigurer(onClick))

/**
 * The coin image: taps are counted by the view model.
 */
internal class CoinImageClickListener(
    private val fragment: AboutFragment,
    private val binding: AboutViewBinding,
    private val tapsBefore: Int
) : View.OnClickListener {
    override fun onClick(view: View) = fragment.viewModel.onImageCoinClick()
}
