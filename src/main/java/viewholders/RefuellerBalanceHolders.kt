/*
 * Row factories for the refueller's balance screen. The balance and each transaction are formatted
 * in rubles, the loading row reuses the common loading holder, and the error row shows its static
 * layout. Each factory builds an anonymous holder. The transaction factory keeps the tap callback
 * and wires it once per holder, not on each bind.
 */
package viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import format.formatWithCurrency
import models.BalanceItem
import models.TransactionItem
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import ru.elranor.android.sdk.navigator.models.data.Currency
import ru.yandex.mobile.gasstations.R
import java.text.DateFormat

/** The refueller's balance on top of the balance screen. */
object BalanceFactory {
    class Factory(inflater: LayoutInflater) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) =
            object : BaseViewHolder<BalanceItem>(layoutInflater.inflate(R.layout.tanker_item_refueller_balance, parent, false)) {
                // The layout's root must be a TextView. The currency is always the ruble symbol
                // and is not taken from the item.
                override fun bind(model: BalanceItem) {
                    (itemView as TextView).text = model.balance.formatWithCurrency(Currency.RusRuble.symbol)
                }
            }
    }
}

/** A transaction of the refueller: what it was, when, and the amount; a tap on its text runs [onLinkClicked]. */
object TransactionFactory {
    class Factory(inflater: LayoutInflater, private val onLinkClicked: () -> Unit) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) =
            object : BaseViewHolder<TransactionItem>(layoutInflater.inflate(R.layout.tanker_item_refueller_transaction, parent, false)) {
                init {
                    // Set in init, so a recycled holder keeps a single listener. The callback
                    // takes no argument, so it cannot tell which transaction was tapped.
                    itemView.findViewById<View>(R.id.descriptionTv).setOnClickListener { onLinkClicked() }
                }

                override fun bind(model: TransactionItem) {
                    val transaction = model.transaction
                    itemView.findViewById<TextView>(R.id.descriptionTv).text = transaction.description.orEmpty()
                    // A missing date or amount gives an empty text, which clears what a recycled
                    // row showed before.
                    itemView.findViewById<TextView>(R.id.dateTv).text =
                        transaction.date?.let { DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(it) }.orEmpty()
                    itemView.findViewById<TextView>(R.id.amountTv).text =
                        transaction.amount?.formatWithCurrency(Currency.RusRuble.symbol).orEmpty()
                }
            }
    }
}

/** A placeholder row while the balance loads. */
object LoadingFactory {
    class Factory(inflater: LayoutInflater) : ViewHolderFactory(inflater) {
        /**
         * Only the layout is chosen here; binding belongs to the common holder.
         */
        override fun createViewHolder(parent: ViewGroup) =
            common.LoadingViewHolder(layoutInflater.inflate(R.layout.tanker_item_loading, parent, false))
    }
}

/** The row shown when the balance could not load; pulling the list down loads it again. */
object ErrorFactory {
    class Factory(inflater: LayoutInflater) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) =
            object : BaseViewHolder<ListItem>(layoutInflater.inflate(R.layout.tanker_item_list_error, parent, false)) {
                // The layout is shown as inflated, and the bound item's contents are not read.
                override fun bind(model: ListItem) = Unit
            }
    }
}
