/*
 * Holds the click contract and the holder factory for suggestion rows. Each row inflates
 * item_address and binds the suggestion's short text as the title and its full text as the
 * subtitle.
 */
package addresslist

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import recycler.BaseViewHolder
import recycler.ViewHolderFactory
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.services.map.MapSearch

/** The rows of the address search's suggestions (AddressSuggestionItem): the short and the full address; a tap picks it. */
object AddressSuggestAdapterFactory {

    /**
     * The listener receives the tapped suggestion itself, not its position.
     */
    interface AddressClickListener {
        fun onAddressSuggestionClick(suggestion: MapSearch.AddressSuggestion)
    }

    class AddressSuggestViewHolderFactory(
        inflater: LayoutInflater,
        private val listener: AddressClickListener,
    ) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) =
            object : BaseViewHolder<AddressSuggestionItem>(layoutInflater.inflate(R.layout.item_address, parent, false)) {
                override fun bind(model: AddressSuggestionItem) {
                    itemView.findViewById<TextView>(R.id.titleTv).text = model.suggestion.short.text
                    // A suggestion without full text clears the subtitle, so a recycled row shows
                    // no stale text.
                    itemView.findViewById<TextView>(R.id.subtitleTv).text = model.suggestion.full?.text
                    // The listener is set again on every bind, so a recycled row reports the
                    // suggestion it shows now.
                    itemView.setOnClickListener { listener.onAddressSuggestionClick(model.suggestion) }
                }
            }
    }
}
