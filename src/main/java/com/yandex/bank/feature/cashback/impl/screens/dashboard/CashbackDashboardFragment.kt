package com.yandex.bank.feature.cashback.impl.screens.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.lazyScreenParams
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.common.ErrorView
import dashboardstate.CashbackDashboardLoadingState
import dashboardstate.CashbackDashboardViewState
import databinding.CashbackDashboardBinding
import ru.yandex.mobile.gasstations.R

/**
 * The cashback of an account: its balance and a button for each promo, with what is chosen in it; a failed load
 * offers a refresh.
 */
internal class CashbackDashboardFragment(
    private val viewModelFactory: CashbackDashboardViewModel.CashbackDashboardViewModelFactory
) : BaseMvvmFragment<CashbackDashboardBinding, CashbackDashboardViewState, CashbackDashboardViewModel>(
    viewModelClass = CashbackDashboardViewModel::class.java
) {

    private val params: CashbackDashboardScreenParams by lazyScreenParams()

    override fun createViewModel() = viewModelFactory.create(params)

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): CashbackDashboardBinding {
        val view = inflater.inflate(R.layout.bank_sdk_screen_cashback_dashboard, container, false)
        return CashbackDashboardBinding(
            view as FrameLayout,
            view.findViewById(R.id.content),
            view.findViewById(R.id.title),
            view.findViewById(R.id.subtitle),
            view.findViewById(R.id.balance),
            view.findViewById(R.id.items),
            view.findViewById(R.id.errorView),
            view.findViewById(R.id.progress)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentBinding.errorView.setPrimaryButtonOnClickListener { viewModel.loadData(forceRefresh = true) }
    }

    override fun render(state: CashbackDashboardViewState) = with(fragmentBinding) {
        val context = requireContext()
        title.text = state.title.toCharSequence(context)
        subtitle.text = state.subtitle.toCharSequence(context)
        balance.text = state.balance?.toCharSequence(context)
        balance.isVisible = state.balance != null
        items.removeAllViews()
        state.items.forEach { item ->
            val row = layoutInflater.inflate(R.layout.bank_sdk_item_cashback_button, items, false)
            row.findViewById<TextView>(R.id.title).text = item.title.toCharSequence(context)
            // The chosen categories' rates stand in for the description once nothing is left to choose.
            row.findViewById<TextView>(R.id.description).text = (item.description ?: item.ratesText).toCharSequence(context)
            items.addView(row)
        }
        val loadingState = state.state
        content.isVisible = loadingState == CashbackDashboardLoadingState.Content
        errorView.render((loadingState as? CashbackDashboardLoadingState.Error)?.let { ErrorView.State(it.throwable) })
        progress.isVisible = loadingState == CashbackDashboardLoadingState.Loading
    }
}
