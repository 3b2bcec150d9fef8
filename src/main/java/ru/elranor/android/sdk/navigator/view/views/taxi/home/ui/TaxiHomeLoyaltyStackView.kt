/*
 * Draws a single row of loyalty card icons, an optional count badge and an optional add button.
 * `fillCards` rebuilds all children each time it is called. `onLayout` then places them by hand,
 * compressing the horizontal step between cards when the row is too narrow.
 */
package ru.elranor.android.sdk.navigator.view.views.taxi.home.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import clicks.onClick
import com.bumptech.glide.Glide
import metrics.Dimens
import resources.ColorResolver
import ru.elranor.android.sdk.navigator.models.data.Taximeter
import androidx.core.view.children
import ru.yandex.mobile.gasstations.R

class TaxiHomeLoyaltyStackView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    private val inflater: LayoutInflater by lazy { LayoutInflater.from(context) }

    /**
     * Gap between cards in pixels; 16dp scaled by screen density.
     */
    private val spacing = (16 * Dimens.density).toInt()
    private val cardWidth by lazy { ColorResolver.getDimension(context, R.dimen.tanker_taxi_loyalty_card_width).toInt() }
    private val cardHeight by lazy { ColorResolver.getDimension(context, R.dimen.tanker_taxi_loyalty_card_height).toInt() }
    /**
     * Keeps a reference to the add button so `onLayout` can treat it differently from the cards.
     */
    private var addLoyaltyView: ImageView? = null

    var onAddLoyaltyCardClick: (() -> Unit) = {}

    @SuppressLint("SetTextI18n")
    fun fillCards(items: List<Taximeter.Home.LoyaltyCard>, addLoyaltyCards: Int) {
        removeAllViews()
        addLoyaltyView = null
        // Up to four cards are shown individually. With five or more, the first three are shown
        // followed by a badge; for example, 7 items give 3 icons and "+4".
        if (items.size < 5) {
            items.forEach { loyaltyCard ->
                addView(createCardView().apply { Glide.with(this).load(loyaltyCard.iconUrl).into(this) })
            }
        } else {
            items.take(3).forEach { loyaltyCard ->
                addView(createCardView().apply { Glide.with(this).load(loyaltyCard.iconUrl).into(this) })
            }
            addView((inflater.inflate(R.layout.tanker_item_taxi_loyalty_count, null, false) as TextView).apply {
                layoutParams = ViewGroup.LayoutParams(cardWidth, cardHeight)
                text = "+${items.size - 3}"
            })
        }
        // The add button is always the last child, so it sits after the cards and the badge.
        if (addLoyaltyCards > 0) {
            addView(
                ImageView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(cardWidth, cardHeight)
                    scaleType = ImageView.ScaleType.FIT_XY
                    setImageResource(R.drawable.tanker_ic_taxi_add_loyalty)
                    setColorFilter(ColorResolver.getColor(context, R.color.tanker_icon))
                    onClick { onAddLoyaltyCardClick() }
                    addLoyaltyView = this
                }
            )
        }
    }

    @SuppressLint("InflateParams")
    fun createCardView(): ImageView {
        return inflater.inflate(R.layout.tanker_item_taxi_loyalty, null, false).apply {
            layoutParams = ViewGroup.LayoutParams(cardWidth, cardHeight)
        } as ImageView
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // When the add button is pinned right (more than four children), its width plus 16dp is
        // taken out of the space available to the other children.
        val w =
            if (addLoyaltyView != null && childCount > 4) measuredWidth - cardWidth - (16 * Dimens.density).toInt() else measuredWidth
        // Cards overlap when they don't fit into the available width
        val dec =
            if ((childCount * cardWidth) + (spacing * (childCount - 1)) <= w) (cardWidth + spacing) else (w - cardWidth) / (if (addLoyaltyView != null) (childCount - 1) else childCount)

        var widthOffset = 0
        var z = 0f
        children.forEach { child ->
            if (child == addLoyaltyView && childCount > 4) {
                child.layout(measuredWidth - cardWidth, 0, measuredWidth, cardHeight)
            } else {
                child.layout(
                    widthOffset,
                    0,
                    widthOffset + child.measuredWidth,
                    child.measuredHeight
                )
                if (child != addLoyaltyView) {
                    // Each later card gets a higher elevation, so it draws over the one before it
                    // where they overlap.
                    child.translationZ = z
                }
            }
            // The offset and elevation advance for every child, including the pinned add button.
            widthOffset += dec
            z += 0.5f
        }
    }
}
