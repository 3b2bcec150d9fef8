/*
 * Shows a debtor balance card with a title, a subtitle, a nested list of up to maxItems debts, and
 * an all-debts row. That row appears only when there are more debts than fit in the list. The
 * nested RecyclerView and its adapter are set up once in init, while bind stores the item in
 * currentModel and submits the shortened list. The all-debts click reads currentModel when it
 * fires, so it reports the debts of the item bound last.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders.taximeter.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import contextutils.getDrawableCompat

import clicks.throttleFirstClick as throttleClick

import ru.elranor.android.sdk.navigator.models.data.Taximeter
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.TaxiDebtViewHolder
import ru.elranor.recycler.DividerItemDecoration as DrawableDividerDecoration
import ru.elranor.ui.ListItemComponent
import ru.elranor.utils.extensions.showIf
import ru.yandex.mobile.gasstations.R

import homeitems.DebtsItem as DebtorBalanceItem

import recycler.AddressListAdapter
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory

import mappers.toListItems

class TaximeterHomeDebtorBalanceViewHolder(
    itemView: View,
    private val inflater: LayoutInflater,
    onAllDebtsClick: (Taximeter.Home.Debts) -> Unit
) : BaseViewHolder<DebtorBalanceItem>(itemView) {

    /**
     * These three views are looked up once at construction and reused on every bind.
     */
    private val titleTv: TextView = itemView.findViewById(R.id.titleTv)
    private val subtitleTv: TextView = itemView.findViewById(R.id.subtitleTv)
    private val allDebtsListItem: ListItemComponent = itemView.findViewById(R.id.allCorpDebtsListItem)

    // 67 is the view type under which debt rows are rendered.
    private val debtsAdapter = lazy {
        // The lazy value is read in init, so the adapter is created together with the holder, and
        // each holder has its own adapter.
        AddressListAdapter(
            mapOf(67 to TaxiDebtViewHolder.Factory(inflater))
        )
    }

    /**
     * Null until the first bind; a click on the all-debts row before then does nothing.
     */
    private var currentModel: DebtorBalanceItem? = null

    init {

        // This setup runs once per holder; if the divider were added in bind, each rebind would
        // add another decoration.
        itemView.findViewById<RecyclerView>(R.id.debtsRv).run {
            adapter = debtsAdapter.value
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(
                DrawableDividerDecoration(
                    context.getDrawableCompat(R.drawable.tanker_divider_taximeter_home)
                )
            )
        }

        allDebtsListItem.throttleClick {
            currentModel?.run {
                onAllDebtsClick.invoke(details)
            }
        }
    }

    override fun bind(model: DebtorBalanceItem) {
        currentModel = model

        titleTv.text = model.details.title
        subtitleTv.text = model.details.subtitle
        allDebtsListItem.setTitle(model.details.hint)
        // For example, with 5 debts and maxItems 3 the row is shown and 3 debts are listed, while
        // with exactly 3 debts the row is hidden.
        allDebtsListItem.showIf(model.details.items.size > model.details.maxItems)
        // With an empty list, an empty list is submitted and the adapter drops the rows it had.
        model.details.items.run {
            // take clamps to the list size, but a negative maxItems makes it throw
            // IllegalArgumentException.
            debtsAdapter.value.submitList(
                take(model.details.maxItems)
                    .toListItems()
            )
        }
    }

    class Factory(
        inflater: LayoutInflater,
        private val onAllDebtsClick: (Taximeter.Home.Debts) -> Unit
    ) : ViewHolderFactory(inflater) {

        /**
         * The factory's own inflater is passed on, and the holder gives it to the factory for the
         * nested debt rows.
         */
        override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> = TaximeterHomeDebtorBalanceViewHolder(
            itemView = layoutInflater.inflate(R.layout.tanker_item_taxi_home_debtor_balance, parent, false),
            inflater = layoutInflater,
            onAllDebtsClick = onAllDebtsClick
        )
    }
}
