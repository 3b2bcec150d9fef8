/*
 * Shows a cluster list's heading. The item carries only its title, and the holder writes it into
 * the inflated layout's root view.
 */
package viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import ru.yandex.mobile.gasstations.R

/** A heading row of the station cluster list. */
data class ClusterHeaderItem(val title: String) : ListItem {
    /**
     * The view type is fixed, the same for every heading whatever its title.
     */
    override val type: Int get() = 20
}

class ClusterHeaderViewHolder(view: View) : BaseViewHolder<ClusterHeaderItem>(view) {

    class Factory(inflater: LayoutInflater) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) =
            ClusterHeaderViewHolder(layoutInflater.inflate(R.layout.tanker_item_cluster_header, parent, false))
    }

    /**
     * The layout's root must be a TextView, or this cast throws.
     */
    override fun bind(model: ClusterHeaderItem) {
        (itemView as TextView).text = model.title
    }
}
