package common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import ru.yandex.mobile.gasstations.R

/** A list that could not load: drawn by viewholders.ErrorViewHolder. */
data class FeedbackErrorItem(override val type: Int = 6) : ListItem

/** A placeholder row while a list loads (viewholders.FeedbackLoadingItem). */
class LoadingViewHolder(view: View) : BaseViewHolder<ListItem>(view) {

    class LoadingBuilder(inflater: LayoutInflater) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) =
            LoadingViewHolder(layoutInflater.inflate(R.layout.tanker_item_loading, parent, false))
    }

    override fun bind(model: ListItem) = Unit
}
