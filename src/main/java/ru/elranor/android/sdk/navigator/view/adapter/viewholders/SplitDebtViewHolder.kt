/*
 * Shows one split-payment debt with its paid total, the remaining sum, a logo, its payments and a
 * pay-off button. The nested factory inflates the layout and passes it the pay-off callback. The
 * constructor wires the button, which reads the orderId saved by the latest bind. Each bind sets
 * that id, mirrors the item's loading flag on the button, and switches views by debt status.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import clicks.onClick
import com.bumptech.glide.Glide
import listitems.SplitDebtItem
import kotlinx.android.synthetic.main.tanker_item_split_debt.*
import kotlinx.android.synthetic.main.tanker_item_split_debt.view.*
import placeholders.PlaceholderTransformation as StationPlaceholder
import recycler.ListItem
import recycler.ListItemViewHolder
import recycler.ViewHolderFactory
import resources.ColorResolver as ContextResources
import ru.elranor.android.sdk.navigator.models.data.Split
import ru.elranor.utils.extensions.setVisible
import ru.yandex.mobile.gasstations.R
import borders.BorderTransformation

internal class SplitDebtViewHolder(
    view: View,
    onPayOffClick: (String) -> Unit
) : ListItemViewHolder<SplitDebtItem>(view) {

    class SplitDebtFactory(
        inflater: LayoutInflater,
        private val onPayOffClick: (String) -> Unit
    ) : ViewHolderFactory(inflater) {

        override fun createViewHolder(parent: ViewGroup): ListItemViewHolder<out ListItem> {
            return SplitDebtViewHolder(
                view = layoutInflater.inflate(R.layout.tanker_item_split_debt, parent, false),
                onPayOffClick = onPayOffClick
            )
        }
    }

    /**
     * This is null until the first bind, so earlier button clicks do nothing.
     */
    private var orderId: String? = null

    init {
        view.payOffBtn.onClick {
            // A click is dropped while the button shows loading, so repeat taps during a pending
            // pay-off don't call the callback again.
            orderId?.takeIf { !view.payOffBtn.loading }?.let(onPayOffClick::invoke)
        }
    }

    override fun bind(model: SplitDebtItem) {
        val split = model.debt
        orderId = split.id
        totalSumTv.text = split.sumPaidCompleted
        // The label is the string resource, a single space, then debtSum as given.
        remainsTv.text = context.getString(R.string.tanker_remains_to_pay) + " " + split.debtSum
        payOffBtn.loading = model.isLoading
        // These two lines are opposites: a Closed debt shows the closed mark and hides the pay-off
        // button, and any other status does the reverse.
        splitClosedIv.setVisible(split.status == Split.DebtStatus.Closed)
        payOffBtn.setVisible(split.status != Split.DebtStatus.Closed)

        // A null icon URL becomes an empty string, so Glide shows the station placeholder. The
        // border colour comes from the divider colour resource.
        Glide.with(logoIv)
            .load(split.iconUrl ?: "")
            .transform(BorderTransformation(ContextResources.getColor(context, R.color.tanker_divider)))
            .placeholder(
                StationPlaceholder(
                    context,
                    ContextResources.getDrawable(context, R.drawable.tanker_ic_station_placeholder)
                )
            )
            .into(logoIv)

        // setPayments is called only for a non-empty list. A null or empty pays list skips the
        // call and hides the list.
        paymentsListView.setVisible(!split.pays.isNullOrEmpty())
        split.pays?.takeIf { it.isNotEmpty() }?.let { list ->
            paymentsListView.setPayments(list, split.status)
        }
    }
}
