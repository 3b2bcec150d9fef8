/*
 * Builds the list adapter delegate that shows a savings document item as an income widget. The
 * view is inflated without attaching it to the parent, and the adapter attaches it later. On each
 * bind, the item's periods set the widget, the selected index, the title, and the size of the
 * periods list, then the view's bindState runs. When the view is attached to a window, the
 * callbacks are connected and onShow is reported with the item's date.
 */
package com.yandex.bank.feature.savings.internal.screens.account.delegates

import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.core.utils.ext.view.bindText
import com.yandex.bank.feature.savings.internal.screens.account.view.SavingsIncomeProgressView
import kotlin.collections.CollectionsKt___CollectionsKt
import listitems.Banner
import listutils.ListUtils
import ru.yandex.mobile.gasstations.R
import savingsbinding.SavingsIncomeWidgetBinding
import savingsitems.DocumentItem
import savingslisteners.PeriodsScrollListener

internal fun createIncomeWidgetDelegate(
    onShow: (String) -> Unit,
    onChartEndCallback: () -> Unit,
    onPeriodTapCallback: () -> Unit,
    onPeriodsScrollCallback: () -> Unit,
    onProgressTouchedListener: (Boolean) -> Unit
) = adapterDelegateViewBinding<DocumentItem.Savings, Banner, SavingsIncomeWidgetBinding>(
    { layoutInflater, parent ->
        SavingsIncomeWidgetBinding(
            layoutInflater.inflate(R.layout.bank_sdk_savings_widget_income, parent, false) as SavingsIncomeProgressView
        )
    }
) {
    bind {
        val state = SavingsIncomeProgressView.State(item)
        binding.view.apply {
            widget = CollectionsKt___CollectionsKt.V2(state.item.periods)
            selectedIndex = ListUtils.selectedIndexOf(state.item.periods)
            binding.title.bindText(state.item.title)
            // A single period hides the list; two periods wrap their content; more periods fill the width.
            binding.prolongationPeriods.visibility = View.VISIBLE
            // An empty list falls into the else branch, so zero periods, like three, fill the
            // width.
            when (state.item.periods.size) {
                1 -> {
                    binding.prolongationPeriods.visibility = View.GONE
                }
                2 -> {
                    // The width is compared first, so the layout params are reassigned only when
                    // the width really changes.
                    if (binding.prolongationPeriods.layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                        binding.prolongationPeriods.updateLayoutParams<ViewGroup.LayoutParams> {
                            width = ViewGroup.LayoutParams.WRAP_CONTENT
                        }
                    }
                }
                else -> {
                    if (binding.prolongationPeriods.layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        binding.prolongationPeriods.updateLayoutParams<ViewGroup.LayoutParams> {
                            width = ViewGroup.LayoutParams.MATCH_PARENT
                        }
                    }
                }
            }
            // The scroll runs as the diff job, after the new periods are submitted, so it targets
            // the selected index within the new data.
            periodsAdapter.submit(
                data = state.item.periods,
                diffJob = { binding.prolongationPeriods.smoothScrollToPosition(selectedIndex) }
            )

            // Runs after every field above has been assigned for the current item.
            bindState()
        }
    }

    // Each attach sets the callbacks again and passes a new PeriodsScrollListener.
    onViewAttachedToWindow {
        binding.view.apply {
            renderListener = onPeriodTapCallback
            onLastDateSelected = onChartEndCallback
            onLockClick = onPeriodsScrollCallback
            binding.prolongationPeriods.p(PeriodsScrollListener(onPeriodsScrollCallback))
            setProgressTouchedListener(onProgressTouchedListener)
        }
        // Runs on every attach, so an item that is scrolled away and back reports its date again.
        onShow(item.date)
    }
}
