/*
 * A list row with no content: the factory inflates the given layout and binding does nothing, so
 * every item drawn with it looks the same.
 */
package holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory

/** A list's gap row, drawn from the given layout. */
class SeparatorViewHolder(view: View) : BaseViewHolder<ListItem>(view) {

    class Factory(inflater: LayoutInflater, @LayoutRes private val layout: Int) : ViewHolderFactory(inflater) {
        /**
         * Passing false leaves adding the inflated view to the list, while the parent still
         * supplies its layout params.
         */
        override fun createViewHolder(parent: ViewGroup) = SeparatorViewHolder(layoutInflater.inflate(layout, parent, false))
    }

    override fun bind(model: ListItem) = Unit
}
