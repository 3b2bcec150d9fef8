/*
 * Shows the tips entry of the wallet as a code-built ListItemComponent rather than an inflated
 * layout. Init fixes the look once: an arrow, the default tips title, a height of 60 scaled units,
 * the wallet item background and an 18-scaled title size. bind stores the model's tips settings
 * for the click handler and writes the amount, formatted with the ruble symbol, as the additional
 * text.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.view.LayoutInflater
import android.view.ViewGroup
import clicks.onClick
import colors.resolveColor
import formatting.sumFormat
import items.WalletTipsItem
import metrics.Dimens
import recycler.ListItem
import recycler.ListItemViewHolder
import recycler.ViewHolderFactory
import ru.elranor.android.sdk.navigator.models.data.Currency
import ru.elranor.android.sdk.navigator.models.data.PaymentCheckout
import ru.elranor.ui.ListItemComponent
import ru.yandex.mobile.gasstations.R

internal class WalletTipsViewHolder(
    private val component: ListItemComponent,
    onItemClick: (PaymentCheckout.TipsSettings) -> Unit
) : ListItemViewHolder<WalletTipsItem>(component) {

    private var tipsSettings: PaymentCheckout.TipsSettings? = null

    init {
        with(component) {
            setShowArrow(true)
            setTitle(context.getString(R.string.tanker_tips_default))
            // With a scale of 3 the row is 180 pixels tall; a fractional product is truncated
            // toward zero.
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (60 * Dimens.scale).toInt()
            )
            setBackgroundColor(context.resolveColor(R.color.tanker_wallet_item))
            setTitleTextSize(18 * Dimens.scale)
        }

        component.onClick {
            tipsSettings?.let { onItemClick(it) }
        }
    }

    override fun bind(model: WalletTipsItem) {
        tipsSettings = model.tipsSettings

        component.setAdditionalText(model.amount.sumFormat(true, Currency.RusRuble.symbol))
    }

    class Factory(
        layoutInflater: LayoutInflater,
        private val onItemClick: (PaymentCheckout.TipsSettings) -> Unit
    ) : ViewHolderFactory(layoutInflater) {

        /**
         * The inflater is not used here; the component is constructed directly from the parent's
         * context.
         */
        override fun createViewHolder(parent: ViewGroup): ListItemViewHolder<out ListItem> {
            return WalletTipsViewHolder(
                component = ListItemComponent(parent.context, null),
                onItemClick = onItemClick
            )
        }
    }

}
