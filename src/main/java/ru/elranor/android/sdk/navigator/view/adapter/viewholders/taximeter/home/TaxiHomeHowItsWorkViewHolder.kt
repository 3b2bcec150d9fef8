/*
 * Shows a row with a single button that reports the bound help text through a callback. The
 * factory inflates the layout and passes the callback in. Bind only stores the text, which the
 * click handler reads on each click.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders.taximeter.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import clicks.onClick as setClickListener
import homeitems.HelpItem as TaxiHowItsWorkItem
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import ru.yandex.mobile.gasstations.R

internal class TaxiHomeHowItsWorkViewHolder(
    itemView: View,
    onHowItsWorkClick: (String) -> Unit,
) : BaseViewHolder<TaxiHowItsWorkItem>(itemView) {

    /**
     * Null until bind runs, so a click before that does nothing.
     */
    private var text: String? = null

    init {
        // The button is looked up once at construction; the !! throws if the container or the
        // button is missing.
        containerView?.findViewById<Button>(R.id.howItsWorkBtn)!!.setClickListener {
            text?.let { onHowItsWorkClick(it) }
        }
    }

    override fun bind(model: TaxiHowItsWorkItem) {
        text = model.text
    }

    class Factory(
        inflater: LayoutInflater,
        private val onHowItsWorkClick: (String) -> Unit,
    ) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> {
            val itemView = layoutInflater.inflate(R.layout.tanker_item_taxi_how_its_work_view, parent, false)
            return TaxiHomeHowItsWorkViewHolder(
                itemView = itemView,
                onHowItsWorkClick = onHowItsWorkClick,
            )
        }
    }
}
