/*
 * Binds one saved payment method in the wallet list and forwards row, remove and manage clicks
 * with the last bound Payment. The Selectable state arrives through setSelectedState and is only
 * read inside bind, so it must be set before bind for the visibility rules to reflect it; the
 * row's own isSelected flag comes from model.selected instead. When the card id equals
 * model.yandexBank?.cardId, the subscription line is filled from a balance template and a manage
 * button is offered.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import cards.setCardType
import clicks.onClick
import items.WalletPaymentItem
import recycler.ListItem
import recycler.ListItemViewHolder
import recycler.ViewHolderFactory
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.view.views.wallet.ui.WalletBadgeView
import ru.elranor.utils.extensions.visible
import ru.yandex.mobile.gasstations.R
import selection.Selectable

internal class WalletPaymentViewHolder(
    view: View,
    onPaymentClick: (Payment) -> Unit,
    onDeleteClick: (Payment) -> Unit,
    onManageYandexBankClick: () -> Unit
) : ListItemViewHolder<WalletPaymentItem>(view), Selectable {

    /**
     * Null until the first bind, so clicks that arrive before that do nothing.
     */
    private var payment: Payment? = null

    private var selected: Boolean = false

    init {
        // Row taps are ignored while the selected flag is set, so only an unselected row reports a
        // choice.
        view.onClick { if (!selected) payment?.let { onPaymentClick(it) } }

        itemView.findViewById<ImageButton>(R.id.removeButton)
            .onClick { payment?.let { onDeleteClick(it) } }

        itemView.findViewById<TextView>(R.id.tankerYaBankManageBtn)
            .onClick { onManageYandexBankClick() }
    }

    override fun bind(model: WalletPaymentItem) {
        val payment = model.payment
        this.payment = payment
        setCardType(itemView.findViewById(R.id.card_type), payment)

        itemView.findViewById<TextView>(R.id.card_pan).text = payment.getDisplayName()

        val detail = itemView.findViewById<TextView>(R.id.detail)
        detail.text = payment.detail
        detail.visible(!payment.detail.isNullOrBlank() && !selected && !payment.isRemoved)

        itemView.findViewById<ImageView>(R.id.selectedImage).visible(!selected)
        // In the selected state the check image hides and the remove button appears only for
        // payments with isRemoved set.
        itemView.findViewById<ImageButton>(R.id.removeButton).visible(selected && payment.isRemoved)

        itemView.isSelected = model.selected

        // For the Yandex Bank card the subscription is a template with the balance placeholder
        val subscriptionText: String? = if (model.yandexBank?.cardId == payment.id) {
            // Example: "Balance {balance}" with formattedAmount "1 200" gives "Balance 1 200"; a
            // template without the placeholder yields null and a missing balance yields an empty
            // string, so in both cases the subscription line is hidden below.
            payment.subscription
                ?.takeIf { text -> text.contains("{balance}") }
                ?.let { text ->
                    model.yandexBankMoney?.let { text.replace("{balance}", it.formattedAmount) } ?: ""
                }
        } else {
            payment.subscription
        }

        itemView.findViewById<TextView>(R.id.subscription).run {
            text = subscriptionText
            visible(!subscriptionText.isNullOrBlank())
        }

        val showManageBtn = model.yandexBank?.cardId == payment.id && !selected
        itemView.findViewById<TextView>(R.id.tankerYaBankManageBtn)
            .visible(showManageBtn)


        // setBadge runs only for a non-null badge; otherwise the previous badge content stays in
        // the view, but the next line hides it.
        payment.badge?.also {
            itemView.findViewById<WalletBadgeView>(R.id.saleBadgeView).setBadge(it)
        }

        itemView.findViewById<WalletBadgeView>(R.id.saleBadgeView).visible(payment.badge != null && !selected)
    }

    override fun setSelectedState(selected: Boolean) {
        this.selected = selected
    }

    class Factory(
        inflater: LayoutInflater,
        private val onPaymentClick: (Payment) -> Unit,
        private val onDeleteClick: (Payment) -> Unit,
        private val onManageYandexBankClick: () -> Unit
    ) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup): ListItemViewHolder<out ListItem> {
            return WalletPaymentViewHolder(
                layoutInflater.inflate(R.layout.tanker_item_wallet, parent, false),
                onPaymentClick,
                onDeleteClick,
                onManageYandexBankClick
            )
        }
    }

}
