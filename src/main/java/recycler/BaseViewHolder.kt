package recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** Draws one kind of row: bind shows a row's model in the holder's view. */
abstract class BaseViewHolder<T : ListItem>(view: View) : RecyclerView.ViewHolder(view) {

    val containerView: View? get() = itemView

    val context: Context get() = itemView.context

    abstract fun bind(model: T)
}

/** The same holder under the names the lists use. */
typealias ListItemViewHolder<T> = BaseViewHolder<T>
typealias ViewHolder<T> = BaseViewHolder<T>

/** Makes the holders of one view type. */
abstract class ViewHolderFactory(val layoutInflater: LayoutInflater) {
    abstract fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem>
}
