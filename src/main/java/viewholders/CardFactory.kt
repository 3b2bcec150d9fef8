/*
 * Builds the row an empty search shows: the history-empty layout with the nothing-found text,
 * whatever item is bound.
 */
package viewholders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import ru.yandex.mobile.gasstations.R

/** The row of a search that found nothing (EmptyState). */
object CardFactory {
    class Factory(inflater: LayoutInflater) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) =
            object : BaseViewHolder<ListItem>(layoutInflater.inflate(R.layout.tanker_item_history_empty, parent, false)) {
                // The item is not read, and every row gets the same string; the layout's root must
                // be a TextView or the cast throws.
                override fun bind(model: ListItem) = (itemView as TextView).setText(R.string.tanker_nothing_found)
            }
    }
}
