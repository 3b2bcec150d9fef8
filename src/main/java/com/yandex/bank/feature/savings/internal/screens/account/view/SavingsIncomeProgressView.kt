/*
 * Shows a savings income widget: a progress track over periods with the selected period's date and
 * amount, plus a horizontal list of period items the user can pick from. The host sets widget and
 * calls bindState to push its texts, lock icon and progress into the views. Dragging the track
 * updates the date and amount shown. Tapping a list item replaces widget with that item,
 * highlights it, clears the other highlights and rebinds.
 */
package com.yandex.bank.feature.savings.internal.screens.account.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBindings
import com.google.android.play.core.assetpacks.v0
import com.yandex.bank.core.utils.ext.view.bindText
import savingsbinding.PeriodItemBinding
import savingsbinding.SavingsIncomeBinding
import savingsadapter.DelegatesManager
import savingsmodel.DocumentItem
import ru.yandex.mobile.gasstations.R
import adapterdelegates.DelegatesAdapter
import adapterdelegatesbinding.DelegateViewHolder
import adapterdelegatesbinding.ViewBindingAdapterDelegate

internal class SavingsIncomeProgressView(
    context: Context,
    attributeSet: AttributeSet?
) : ConstraintLayout(context, attributeSet, 0) {

    data class State(
        val widget: DocumentItem.Widget
    )

    private val binding: SavingsIncomeBinding

    var renderListener: (() -> Unit)? = null

    /**
     * The content currently shown; bindState does nothing while it is null, and a tapped period
     * item is stored here.
     */
    var widget: DocumentItem.Widget.Content? = null

    var onPeriodSelectedCallback: (() -> Unit)? = null
    var onLockClickCallback: (() -> Unit)? = null

    /**
     * Keeps onPeriodSelectedCallback from firing again while the track stays on the last period.
     */
    private var endReached = false

    private val periodsAdapter = DelegatesAdapter<DocumentItem.Widget.Content>(
        DelegatesManager(),
        items = arrayOf(PeriodsDelegate(this))
    )

    /**
     * Adapter position of the tapped period item, or -1 before any tap; bindState passes it to the
     * period list.
     */
    private var selectedIndex: Int = -1

    init {
        LayoutInflater.from(context).inflate(R.layout.bank_sdk_savings_view_income, this)
        // Looks up a child of the inflated layout and fails fast when it is missing.
        fun <T : View> requireChildView(id: Int): T = ViewBindings.findChildViewById<T>(this, id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
        // Any missing child makes construction throw, so the layout must contain every id listed
        // here.
        binding = SavingsIncomeBinding(this, requireChildView(R.id.amount), requireChildView(R.id.date), requireChildView(R.id.imageLock), requireChildView(R.id.periodEnd), requireChildView(R.id.periodStart), requireChildView(R.id.progress), requireChildView(R.id.prolongationPeriods), requireChildView(R.id.subtitle), requireChildView(R.id.title))
        binding.prolongationPeriods.adapter = periodsAdapter
        // currentProgress indexes state.periods directly, so the track must report values from 0
        // to periods.lastIndex.
        binding.progress.progressListener = { currentProgress ->
            widget?.let { state ->
                val selectedPeriod = state.periods[currentProgress]
                binding.date.bindText(selectedPeriod.date)
                binding.amount.bindText(selectedPeriod.amount)

                // With 4 periods (lastIndex 3), moving 2 to 3 fires the callback once, and staying
                // on 3 does not fire it again. Moving back to 2 clears the flag so the next return
                // to 3 fires again, and only while progressEnabled is true.
                if (currentProgress != state.periods.lastIndex) {
                    endReached = false
                } else if (currentProgress == state.periods.lastIndex && !endReached && state.progressEnabled) {
                    onPeriodSelectedCallback?.invoke()
                    endReached = true
                }
            }
        }
    }

    fun bindState() {
        val state = widget ?: return

        binding.imageLock.isVisible = state.imageLock
        binding.subtitle.bindText(state.subtitle)
        binding.periodEnd.bindText(state.periodEnd)
        binding.periodStart.bindText(state.periodStart)
        binding.prolongationPeriods.B0(selectedIndex)
        binding.progress.isEnabled = state.progressEnabled
        // countPeriods is the last index, not the size: 4 periods give 3.
        binding.progress.setState(
            IncomeProgressView.ProgressState(
                countPeriods = state.periods.lastIndex,
                currentProgress = state.progress
            )
        )
        // Called only after a full bind, never when widget is null.
        renderListener?.invoke()
    }

    fun setProgressTouchedListener(listener: (Boolean) -> Unit) {
        binding.progress.setTrackTouchedListener(listener)
    }

    /**
     * Binds one period item into the list and marks it with the period background when it equals
     * parent.widget.
     */
    private class PeriodsDelegate(
        private val parent: SavingsIncomeProgressView
    ) : ViewBindingAdapterDelegate<PeriodItemBinding, DocumentItem, DocumentItem.Widget.Content>(
        inflate = { inflater, viewGroup ->
            val view = inflater.inflate(R.layout.bank_sdk_savings_income_item_period, viewGroup, false)
            // Looks up a child of the inflated item and fails fast when it is missing.
            fun <T : View> requireChildView(id: Int): T = ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            PeriodItemBinding(view as ConstraintLayout, requireChildView(R.id.dateEnd), requireChildView(R.id.dateStart), requireChildView(R.id.yearEnd), requireChildView(R.id.yearStart))
        },
        isOfViewType = { item, _, _ -> item is DocumentItem.Widget.Content },
        onBindHolder = {
            onBind {
                binding.dateEnd.bindText(item.dateEnd)
                binding.dateStart.bindText(item.dateStart)
                binding.yearEnd.bindText(item.yearEnd)
                binding.yearStart.bindText(item.yearStart)
                binding.root.background = if (item == parent.widget) {
                    v0.y(context, R.drawable.bank_sdk_savings_income_period_background)
                } else {
                    null
                }
                // A new listener is set on each bind, so it always holds the current holder.
                binding.root.setOnClickListener(PeriodClickListener(parent, this))
            }
        }
    )

    private class PeriodClickListener(
        private val parent: SavingsIncomeProgressView,
        private val holder: DelegateViewHolder<DocumentItem.Widget.Content, PeriodItemBinding>
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            // Captured before parent.widget is replaced, so the loop below walks the periods of
            // the previously shown widget.
            val state = parent.widget ?: return

            parent.selectedIndex = holder.bindingAdapterPosition
            parent.widget = holder.item
            holder.binding.root.background = v0.y(holder.context, R.drawable.bank_sdk_savings_income_period_background)

            // Only items that still have a view holder at that position are cleared, so items off
            // screen keep their background until they are bound again.
            state.periods.forEach { period ->
                val currentIndex = state.periods.indexOf(period)
                parent.binding.prolongationPeriods.findViewHolderForAdapterPosition(currentIndex)?.let {
                    val view = it.itemView
                    // Skips the tapped view, which got its background just above.
                    if (view != v) {
                        view.background = null
                    }
                }
            }

            // Rebinds using the tapped item as widget and the new selectedIndex.
            parent.bindState()
        }
    }
}
