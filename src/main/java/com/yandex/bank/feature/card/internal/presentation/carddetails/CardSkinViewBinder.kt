/*
 * Registers a bind callback on the holder that refreshes the card view from the item's state on
 * each bind: the card and Samsung Pay images, the shimmer, and the transition name.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import com.yandex.bank.core.utils.loadCardImage
import com.yandex.bank.core.utils.loadSamsungPayImage
import cardmodels.HotelItem
import adapterdelegates.DelegateViewHolder
import cardbindings.CardBinding

internal object CardSkinViewBinder : (DelegateViewHolder<HotelItem, CardBinding>) -> Unit {

    override fun invoke(holder: DelegateViewHolder<HotelItem, CardBinding>) {
        holder.onBind {
            val view = holder.binding.view
            val state = holder.item.state
            val binding = view.binding
            state.imageModel.loadCardImage(binding.cardImage as AppCompatImageView)
            state.samsungPayLayer.loadSamsungPayImage(binding.samsungPayLayer as AppCompatImageView)
            // The shimmer runs only while the state is loading, and it is stopped explicitly so
            // that a reused holder does not keep shimmering.
            if (state.isLoading) binding.shimmer.startShimmer() else binding.shimmer.stopShimmer()
            // The item id becomes the view's transition name, so cards with distinct ids get
            // distinct names.
            ViewCompat.setTransitionName(view, holder.item.id)
        }
    }
}
