/*
 * Shows a wallet action row with a title, an optional warning, an optional accessory and an
 * optional sale badge. The holder stores the bound item and returns it to the click callback, and
 * a click before any bind is ignored. Binding fills the texts and then sets each optional part's
 * visibility from the item, so a recycled row hides anything the new item lacks. Views are found
 * once and cached by id.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import clicks.onClick as setClickListener
import recycler.ListItem
import recycler.ListItemViewHolder
import recycler.ViewHolderFactory
import listitems.WalletActionItem
import ru.elranor.android.sdk.navigator.view.views.wallet.ui.WalletBadgeView
import ru.elranor.utils.extensions.setVisible
import ru.yandex.mobile.gasstations.R
import texts.resolveText

internal class WalletActionViewHolder(
    view: View,
    private val onActionClick: (WalletActionItem) -> Unit
) :
    ListItemViewHolder<ListItem>(view) {

    private var action: WalletActionItem? = null
    private val viewCache = mutableMapOf<Int, View>()

    class WalletActionFactory(
        layoutInflater: LayoutInflater,
        private val onActionClick: (WalletActionItem) -> Unit
    ) : ViewHolderFactory(layoutInflater) {

        // Inflates the action row without attaching it to the parent.
        override fun createViewHolder(parent: ViewGroup): ListItemViewHolder<out ListItem> = WalletActionViewHolder(
            layoutInflater.inflate(R.layout.tanker_item_wallet_action, parent, false),
            onActionClick
        )
    }

    init {
        view.setClickListener {
            action?.let { onActionClick(it) }
        }
    }

    override fun bind(item: ListItem) {
        item as WalletActionItem

        action = item

        // The title id comes from another module's R class, so the inflated layout must contain a
        // view with that id.
        getCachedView<TextView>(com.yandex.passport.R.id.title)!!.text =
            itemView.context.resources.resolveText(itemView.context, item.title)
        getCachedView<TextView>(R.id.warningTextView)!!.text = item.warningText
        // The badge content is set only when one exists. Hiding an absent badge is left to the
        // visibility step below.
        item.badge
            ?.let {
                getCachedView<WalletBadgeView>(R.id.actionSaleBadgeTv)!!.setBadge(it)
            }
        // A null, empty or whitespace-only warning hides the whole warning row.
        getCachedView<LinearLayout>(R.id.warningLinearLayout)!!.setVisible(!item.warningText.isNullOrBlank())
        // Only the accessory's visibility depends on accessoryText. Its content is not set in this
        // method.
        getCachedView<FrameLayout>(R.id.accessory)!!.setVisible(!item.accessoryText.isNullOrBlank())
        // Hides any badge left over from a previous item when the new item has none.
        getCachedView<WalletBadgeView>(R.id.actionSaleBadgeTv)!!.setVisible(item.badge != null)
    }

    // Looks the view up in the container once and keeps it by id.
    @Suppress("UNCHECKED_CAST")
    private fun <T : View?> getCachedView(id: Int): T? =
        (viewCache[id] ?: containerView?.findViewById<View>(id)?.also { viewCache[id] = it }) as T?
}
