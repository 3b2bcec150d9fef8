/*
 * Binds a MasterPass card row and routes its taps to callbacks. The factory inflates the card
 * layout and hands every holder the same two callbacks.
 */
package holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import items.CardItem
import recycler.BaseViewHolder
import recycler.ViewHolderFactory
import ru.elranor.android.sdk.navigator.models.data.MasterPass
import ru.yandex.mobile.gasstations.R

/** A wallet row of a MasterPass card: a tap chooses the card, its Remove button removes it. */
class CardItemViewHolder(
    view: View,
    private val onCardClick: (MasterPass.Card) -> Unit,
    private val onRemoveClick: (MasterPass.Card) -> Unit,
) : BaseViewHolder<CardItem>(view) {

    /**
     * This is the last bound card, which lets the listeners set once in init act on the row's
     * current card after recycling. It is null before the first bind, and until then taps do
     * nothing.
     */
    private var card: MasterPass.Card? = null

    /**
     * Listeners are attached once per holder rather than in bind, so rebinding never adds
     * listeners.
     */
    init {
        itemView.setOnClickListener { card?.let(onCardClick) }
        itemView.findViewById<View>(R.id.cardRemoveTv).setOnClickListener { card?.let(onRemoveClick) }
    }

    /**
     * Each bind overwrites both texts and the check state, so a recycled row keeps nothing from
     * its previous card.
     */
    override fun bind(model: CardItem) {
        card = model.card
        itemView.findViewById<TextView>(R.id.cardNameTv).text = model.card.name
        itemView.findViewById<TextView>(R.id.cardPanTv).text = model.card.maskedPan
        itemView.findViewById<RadioButton>(R.id.cardSelectedRb).isChecked = model.selected
    }

    class CardItemViewHolderFactory(
        inflater: LayoutInflater,
        private val onCardClick: (MasterPass.Card) -> Unit,
        private val onRemoveClick: (MasterPass.Card) -> Unit,
    ) : ViewHolderFactory(inflater) {
        /**
         * Inflates with attachToRoot false so that the RecyclerView attaches the row itself.
         */
        override fun createViewHolder(parent: ViewGroup) = CardItemViewHolder(
            layoutInflater.inflate(R.layout.tanker_item_master_pass_card, parent, false),
            onCardClick,
            onRemoveClick
        )
    }
}
