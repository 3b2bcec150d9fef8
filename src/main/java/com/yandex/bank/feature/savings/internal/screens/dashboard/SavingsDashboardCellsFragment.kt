package com.yandex.bank.feature.savings.internal.screens.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.common.ErrorView
import databinding.SavingsDashboardBinding
import fr.AccountCell
import fr.CreateAccountCell
import fr.NoAccountsCell
import javax.inject.Provider
import ru.yandex.mobile.gasstations.R
import savingsdashboard.SavingsDashboardViewState
import zk.SavingsCell

/**
 * The user's savings: the total, and a cell for each account (or the offer to open one); a cell opens its link.
 * It shows SavingsDashboardViewModel's state while SavingsDashboardFragment, the full screen over the same view
 * model, waits on its views that have no source (balance ticker, spoilers, collapsing header, banners).
 */
internal class SavingsDashboardCellsFragment(
    private val viewModelProvider: Provider<SavingsDashboardViewModel>,
) : BaseMvvmFragment<
    SavingsDashboardBinding,
    SavingsDashboardViewState,
    SavingsDashboardViewModel
    >(true, viewModelClass = SavingsDashboardViewModel::class.java) {

    override fun createViewModel(): SavingsDashboardViewModel = viewModelProvider.get()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): SavingsDashboardBinding {
        val view = inflater.inflate(R.layout.bank_sdk_savings_dashboard_fragment, container, false)
        return SavingsDashboardBinding(
            view as FrameLayout,
            view.findViewById(R.id.dashboardView),
            view.findViewById(R.id.errorView),
            view.findViewById(R.id.savingsBalanceView),
            view.findViewById(R.id.savingsDescription),
            view.findViewById(R.id.savingsTitle),
            view.findViewById(R.id.shimmer),
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.errorView.setPrimaryButtonOnClickListener { viewModel.loadData(true) }
    }

    override fun render(viewState: SavingsDashboardViewState) {
        updateVisibility(viewState)
        if (viewState !is SavingsDashboardViewState.Content) return
        binding.savingsTitle.text = viewState.title.toCharSequence(requireContext())
        binding.savingsBalanceView.text = viewState.balance
        binding.savingsDescription.text = viewState.description
        binding.dashboardView.removeAllViews()
        viewState.items.forEach { binding.dashboardView.addView(cellView(it)) }
    }

    /** A cell's title and main line; a tap opens the cell's link. */
    private fun cellView(cell: SavingsCell): View {
        val (title, text, action) = when (cell) {
            is AccountCell -> Triple(cell.title, cell.balance, cell.action)
            is CreateAccountCell -> Triple(cell.titleText, cell.mainText, cell.action)
            is NoAccountsCell -> Triple(cell.title, cell.buttonText, cell.action)
            else -> Triple(Text.Empty.EMPTY, Text.Empty.EMPTY, null)
        }
        return layoutInflater.inflate(R.layout.bank_sdk_savings_dashboard_account_cell_item, binding.dashboardView, false).apply {
            findViewById<TextView>(R.id.title).text = title.toCharSequence(context)
            findViewById<TextView>(R.id.subtitle).text = text.toCharSequence(context)
            action?.let { link -> setOnClickListener { viewModel.deeplinkResolver.open(link) } }
        }
    }

    private fun updateVisibility(
        viewState: SavingsDashboardViewState,
    ) {
        // Content shows only the dashboard and Error shows only the error view; the shimmer covers a load.
        binding.dashboardView.isVisible = viewState is SavingsDashboardViewState.Content
        binding.errorView.render(ErrorView.State().takeIf { viewState is SavingsDashboardViewState.Error })
        binding.shimmer.isVisible = viewState is SavingsDashboardViewState.Loading && viewState.shimmerState
    }
}
