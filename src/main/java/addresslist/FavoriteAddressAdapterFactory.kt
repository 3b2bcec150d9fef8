/*
 * Holds the click contract and the holder factory for saved-address rows. These rows reuse
 * item_address: the short address becomes the title and the full address the subtitle.
 */
package addresslist

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import recycler.BaseViewHolder
import recycler.ViewHolderFactory
import ru.elranor.android.sdk.navigator.data.network.datasync.dto.AddressInfo
import ru.yandex.mobile.gasstations.R

/** The rows of the user's saved addresses (AddressInfoItem): the short and the full address; a tap picks it. */
object FavoriteAddressAdapterFactory {

    /**
     * The listener receives the whole AddressInfo of the tapped row.
     */
    interface FavoriteClickListener {
        fun onFavoriteAddressClick(info: AddressInfo)
    }

    class FavoriteViewHolderFactory(
        inflater: LayoutInflater,
        private val listener: FavoriteClickListener,
    ) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) =
            object : BaseViewHolder<AddressInfoItem>(layoutInflater.inflate(R.layout.item_address, parent, false)) {
                override fun bind(model: AddressInfoItem) {
                    itemView.findViewById<TextView>(R.id.titleTv).text = model.info.shortAddress
                    itemView.findViewById<TextView>(R.id.subtitleTv).text = model.info.address
                    // The listener is set again on every bind, so a recycled row reports the
                    // address it now shows, not an earlier one.
                    itemView.setOnClickListener { listener.onFavoriteAddressClick(model.info) }
                }
            }
    }
}
