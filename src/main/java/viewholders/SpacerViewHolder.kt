/*
 * An empty gap row. The item holds only its view type, 38 by default, and the holder inflates the
 * spacer layout and binds nothing.
 */
package viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import ru.yandex.mobile.gasstations.R

/** An empty gap at the top of a list. */
data class SpacerItem(override val type: Int = 38) : ListItem

class SpacerViewHolder(view: View) : BaseViewHolder<SpacerItem>(view) {

    class Factory(inflater: LayoutInflater) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) =
            SpacerViewHolder(layoutInflater.inflate(R.layout.tanker_item_spacer, parent, false))
    }

    /**
     * The gap's size comes from the layout, so nothing changes per item.
     */
    override fun bind(model: SpacerItem) = Unit
}
