/*
 * Displays a card's skin image with an optional Samsung Pay overlay and a shimmer while loading,
 * and tags itself with the card id as its transition name. The layout is inflated straight into
 * this FrameLayout in init, and only then are the children looked up for the binding. render reads
 * the item's State on each call and overwrites what an earlier call left.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewbinding.ViewBindings
import androidx.core.view.ViewCompat
import cardscreen.CardItem
import com.yandex.bank.core.utils.loadInto
import images.ImageModel
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout
import databinding.BankSdkViewCardSkinBinding
import ru.yandex.mobile.gasstations.R

internal class CardSkinView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    /**
     * This block must stay above the binding property. Properties and init blocks run in
     * declaration order, and the lookups below find nothing until the layout is inflated.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.bank_sdk_view_card_skin, this)
    }

    // Binds the inflated views, reporting the first missing one
    val binding: BankSdkViewCardSkinBinding = run {
        var missingId = R.id.cardImage
        val cardImage = ViewBindings.findChildViewById<AppCompatImageView>(this, R.id.cardImage)
        if (cardImage != null) {
            missingId = R.id.cardShimmer
            val cardShimmer = ViewBindings.findChildViewById<ShimmerFrameLayout>(this, R.id.cardShimmer)
            if (cardShimmer != null) {
                missingId = R.id.samsungPayLayer
                val samsungPayLayer = ViewBindings.findChildViewById<AppCompatImageView>(this, R.id.samsungPayLayer)
                if (samsungPayLayer != null) {
                    return@run BankSdkViewCardSkinBinding(this, cardImage, cardShimmer, samsungPayLayer)
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + resources.getResourceName(missingId))
    }

    /** Shows [item]'s card picture, shimmering while it loads; the item's id names the view for shared transitions. */
    fun render(item: CardItem) {
        val state = item.state
        state.imageModel.loadInto(binding.cardImage)
        // The overlay is cleared first so a previous one does not linger when the new state has no
        // Samsung Pay layer.
        binding.samsungPayLayer.setImageDrawable(null)
        state.samsungPayLayer?.loadInto(binding.samsungPayLayer)
        if (state.isLoading) binding.shimmer.start() else binding.shimmer.stop()
        ViewCompat.setTransitionName(this, item.id)
    }

    data class State(
        val imageModel: ImageModel,
        val samsungPayLayer: ImageModel?,
        val isLoading: Boolean
    )
}
