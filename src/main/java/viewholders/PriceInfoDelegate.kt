/*
 * Binds a station card's price row. The name line joins the fuel name and a non-blank capacity
 * with a middle dot, and the value line shows the price with its currency code.
 */
package viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import prices.PriceItem
import recycler.BaseViewHolder
import recycler.ViewHolderFactory
import ru.yandex.mobile.gasstations.R
import utils.toPriceWithCurrencyCode

/** Draws a price row of the station card: the fuel (with a connector's power) and its price. */
class PriceInfoDelegate(view: View) : BaseViewHolder<PriceItem>(view) {

    class Factory(inflater: LayoutInflater) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) =
            PriceInfoDelegate(layoutInflater.inflate(R.layout.tanker_item_price, parent, false))
    }

    override fun bind(model: PriceItem) {
        // Null parts are dropped: name Type 2 with capacity 22 kW gives Type 2 · 22 kW, and a
        // blank capacity leaves just Type 2.
        itemView.findViewById<TextView>(R.id.priceNameTv).text =
            listOfNotNull(model.name, model.capacity?.takeIf { it.isNotBlank() }).joinToString(" · ")
        // A null price leaves the value empty.
        itemView.findViewById<TextView>(R.id.priceValueTv).text = model.price?.toPriceWithCurrencyCode(model.currency).orEmpty()
    }
}
