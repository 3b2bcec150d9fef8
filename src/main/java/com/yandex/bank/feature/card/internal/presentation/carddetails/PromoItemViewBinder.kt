/*
 * On each bind, sets the promo title text and starts loading the promo image. The shimmer is shown
 * first, and the load callback then decides whether it stays visible.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

import androidx.core.view.isVisible
import com.yandex.bank.core.utils.loadImage
import com.yandex.bank.core.utils.text.toCharSequence
import cardmodels.PromoItem
import adapterdelegates.DelegateViewHolder
import cardbindings.PromoBulletBinding

internal object PromoItemViewBinder : (DelegateViewHolder<PromoItem, PromoBulletBinding>) -> Unit {

    override fun invoke(holder: DelegateViewHolder<PromoItem, PromoBulletBinding>) {
        holder.onBind {
            with(holder) {
                binding.text.text = item.title.toCharSequence(context)
                // Clearing the drawable keeps a reused holder from showing the previous item's
                // image while the new one loads.
                binding.image.setImageDrawable(null)
                binding.imageShimmer.isVisible = true
                item.image.loadImage(binding.image) {
                    // The shimmer's visibility follows the Boolean that the loader passes back.
                    binding.imageShimmer.isVisible = it
                }
            }
        }
    }
}
