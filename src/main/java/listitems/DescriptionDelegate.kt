package listitems

import android.view.LayoutInflater
import android.view.ViewGroup
import common.LoadingViewHolder
import recycler.ViewHolderFactory
import ru.yandex.mobile.gasstations.R

/** The station card's placeholder rows (shimmer.ShimmerItem) while its reviews load. */
object DescriptionDelegate {
    class Factory(inflater: LayoutInflater) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) =
            LoadingViewHolder(layoutInflater.inflate(R.layout.tanker_item_loading, parent, false))
    }
}
