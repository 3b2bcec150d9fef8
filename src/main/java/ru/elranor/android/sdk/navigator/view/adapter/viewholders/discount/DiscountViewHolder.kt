/*
 * Shows one discount row in a recycler list and sends its clicks to one of two callbacks. The
 * factory inflates the row and gives each holder both callbacks. Bind then stores the discount and
 * fills the texts, logo, font and visibility flags from it. Remove mode is held by the holder and
 * read by both the click handler and bind, so a change of mode shows only after the row is bound
 * again.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders.discount

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import clicks.onClick as setClickListener
import contextutils.getColorCompat
import images.loadImageUrl
import listitems.DiscountItem
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import removal.RemoveModeAware
import ru.elranor.android.sdk.navigator.models.data.Discount
import ru.elranor.utils.extensions.isVisible
import ru.elranor.utils.extensions.setVisible
import ru.yandex.mobile.gasstations.R

internal class DiscountViewHolder(
    itemView: View,
    onDiscountClick: (Discount) -> Unit,
    onRemoveClick: (Discount) -> Unit,
) : BaseViewHolder<DiscountItem>(itemView), RemoveModeAware {

    /**
     * Last bound discount; it stays null until the first bind, so a click before then does
     * nothing.
     */
    private var discount: Discount? = null
    private var removeMode: Boolean = false

    init {
        itemView.setClickListener {
            discount?.let { discount ->
                if (removeMode) {
                    // In remove mode only discounts flagged isRemoved == true react, and they go
                    // to onRemoveClick; a null or false flag makes the click do nothing.
                    if (discount.isRemoved == true) {
                        onRemoveClick(discount)
                    }
                } else {
                    onDiscountClick(discount)
                }
            }
        }
    }

    /**
     * Only stores the flag; nothing is redrawn until bind runs again.
     */
    override fun setRemoveMode(isRemoveMode: Boolean) {
        removeMode = isRemoveMode
    }

    override fun bind(model: DiscountItem) {
        val discountItem = model.discount
        discount = discountItem
        with(findCachedView(com.yandex.passport.R.id.title) as TextView) {
            text = discountItem.title
        }
        with(findCachedView(R.id.detail) as TextView) {
            text = discountItem.value
        }

        with(findCachedView(R.id.descriptionTv) as TextView) {
            text = discountItem.description
            val textColorValue = discountItem.textColor
            // A blank or unparsable color string such as "abc" falls back to the default color
            // resource; "#80FF0000" would parse.
            val textColor = try {
                if (textColorValue.isNullOrBlank()) {
                    context.getColorCompat(R.color.tanker_textColorAlpha40)
                } else {
                    Color.parseColor(textColorValue)
                }
            } catch (e: Throwable) {
                context.getColorCompat(R.color.tanker_textColorAlpha40)
            }
            setTextColor(textColor)
            setVisible(discountItem.description.isNullOrBlank().not())
        }

        with(findCachedView(R.id.imageLogo) as AppCompatImageView) {
            discountItem.logoUrl?.let { loadImageUrl(this, it) }
        }
        // Bold when any of logo URL, description or value is non-empty; a row with only a title
        // gets the regular font. A description of only spaces counts as non-empty here, though it
        // hides the description view.
        val typefaceRes = if (!discountItem.logoUrl.isNullOrEmpty()
            || !discountItem.description.isNullOrEmpty()
            || !discountItem.value.isNullOrEmpty()
        ) {
            com.yandex.passport.R.font.ys_text_bold
        } else {
            R.font.ys_text_regular
        }
        ResourcesCompat.getFont(
            itemView.context,
            typefaceRes,
        )?.let { typeface ->
            (findCachedView(com.yandex.passport.R.id.title) as TextView).typeface =
                typeface
        }

        val removeButton = findCachedView(R.id.removeButton)
        removeButton?.setVisible(removeMode && discountItem.isRemoved == true)

        findCachedView(R.id.imageLogo)?.setVisible(
            discountItem.logoUrl.isNullOrBlank().not()
        )

        findCachedView(R.id.accessoryView)?.setVisible(
            removeMode.not() && discountItem.actionUrl.isNullOrBlank().not()
        )

        // Reads the remove button's visibility set above, so this must run after it; the value
        // shows only when present, not loading asynchronously, and the remove button is hidden.
        findCachedView(R.id.detail)?.setVisible(
            discountItem.value.isNullOrBlank().not() && discountItem.isNeedAsyncLoad != true && (removeButton as ImageButton).isVisible().not()
        )
        // The placeholder takes the value's place while an async load is pending and no value has
        // arrived.
        findCachedView(R.id.placeholder)?.setVisible(
            discountItem.isNeedAsyncLoad == true && discountItem.value.isNullOrEmpty() && (removeButton as ImageButton).isVisible().not()
        )
    }

    private val viewCache = mutableMapOf<Int, View>()

    // Looks views up in the container view once and keeps them by id.
    private fun findCachedView(id: Int): View? =
        viewCache.getOrPut(id) {
            // A missing view returns null from the whole function without caching anything, so the
            // lookup is tried again on the next call.
            containerView?.findViewById<View>(id) ?: return null
        }

    class Factory(
        inflater: LayoutInflater,
        private val onDiscountClick: (Discount) -> Unit,
        private val onRemoveClick: (Discount) -> Unit,
    ) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> {
            // attachToRoot is false, so parent only supplies layout params and the row is not
            // added to it here.
            val itemView = layoutInflater.inflate(R.layout.tanker_item_discount, parent, false)
            return DiscountViewHolder(
                itemView = itemView,
                onDiscountClick = onDiscountClick,
                onRemoveClick = onRemoveClick,
            )
        }
    }
}
