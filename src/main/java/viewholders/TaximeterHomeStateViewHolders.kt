/*
 * Row holders for the taxi driver's home. The error row shows the state's message and calls the
 * callback when retry is tapped; the loading row shows a static layout. The factory keeps the
 * callback and passes it to each holder it makes.
 */
package viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import homeitems.ErrorState
import homeitems.LoadingState
import recycler.BaseViewHolder
import recycler.ViewHolderFactory
import ru.yandex.mobile.gasstations.R

/** The taxi driver's home that failed to load: its message and a retry. */
class TaximeterHomeActionViewHolder(view: View, callback: () -> Unit) : BaseViewHolder<ErrorState>(view) {
    init {
        // Wired once per holder in init, so rebinding does not stack listeners.
        view.findViewById<View>(R.id.retryBtn).setOnClickListener { callback() }
    }

    override fun bind(model: ErrorState) {
        // Replaced on each bind, so a recycled row shows only the current message.
        itemView.findViewById<TextView>(R.id.errorTv).text = model.message
    }

    class Factory(inflater: LayoutInflater, private val callback: () -> Unit) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) =
            TaximeterHomeActionViewHolder(layoutInflater.inflate(R.layout.tanker_item_taximeter_home_action, parent, false), callback)
    }
}

/** The taxi driver's home while it loads. */
class TaximeterHomeEmptyViewHolder(view: View) : BaseViewHolder<LoadingState>(view) {
    override fun bind(model: LoadingState) = Unit

    class Factory(inflater: LayoutInflater) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) =
            TaximeterHomeEmptyViewHolder(layoutInflater.inflate(R.layout.tanker_item_taximeter_home_loading, parent, false))
    }
}
