/*
 * Shows an agreement's cashback dashboard as a fragment driven by its view model. The view model
 * is built from the screen params, and each state it emits goes through render, which fills the
 * texts, the list and the content, error and progress views. A click on a promo button calls into
 * the view model. A click on the error's button or a result from the categories screen also calls
 * into it, and both reload with forceRefresh.
 */
package com.yandex.bank.feature.cashback.impl.screens.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.yandex.bank.feature.cashback.impl.screens.dashboard.adapter.ActiveCategoryAdapterDelegateHelper
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.lazyScreenParams
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.common.ErrorView
import dashboardstate.CashbackDashboardLoadingState
import dashboardstate.CashbackDashboardViewState
import databinding.CashbackDashboardBinding
import ru.yandex.mobile.gasstations.R

/**
 * The cashback of an account: its balance, the categories chosen in its promos and a button for each promo that
 * opens its categories; a failed load
 * offers a refresh.
 */
internal class CashbackDashboardFragment(
    private val viewModelFactory: CashbackDashboardViewModel.CashbackDashboardViewModelFactory
) : BaseMvvmFragment<CashbackDashboardBinding, CashbackDashboardViewState, CashbackDashboardViewModel>(
    viewModelClass = CashbackDashboardViewModel::class.java
) {

    /**
     * Used only by createViewModel to build the view model.
     */
    private val params: CashbackDashboardScreenParams by lazyScreenParams()

    /**
     * Built with the fragment; the lambda reads viewModel only when a promo button is clicked, so
     * the view model is not touched at construction.
     */
    private val adapter = ActiveCategoryAdapterDelegateHelper { viewModel.onSelectCategoryClick(it) }.adapter()

    override fun createViewModel() = viewModelFactory.create(params)

    /**
     * Inflates the layout by hand and passes its views to the binding in the constructor's order;
     * the root must be a FrameLayout or the cast throws.
     */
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
        // The list shows nothing until it has a layout manager.
        fragmentBinding.items.layoutManager = LinearLayoutManager(view.context)
        fragmentBinding.items.adapter = adapter
        // Retrying a failed load asks for a forced refresh.
        fragmentBinding.errorView.setPrimaryButtonOnClickListener { viewModel.loadData(forceRefresh = true) }
        // The categories screen, opened beside this one in the navigation's fragments, asks for a reload once chosen in.
        parentFragmentManager.setFragmentResultListener("request_key_cashback_selector", this) { _, _ -> viewModel.loadData(forceRefresh = true) }
    }

    /**
     * Runs for each state and sets every view each time, so nothing from an earlier state is left
     * on screen.
     */
    override fun render(state: CashbackDashboardViewState) = with(fragmentBinding) {
        val context = requireContext()
        title.text = state.title.toCharSequence(context)
        subtitle.text = state.subtitle.toCharSequence(context)
        balance.text = state.balance?.toCharSequence(context)
        // The balance view is hidden, not just emptied, when the state has no balance.
        balance.isVisible = state.balance != null
        // Active categories come first, then the other items; ListDelegationAdapter does no
        // diffing, so the whole list is redrawn on each render.
        adapter.items = state.activeCategories + state.items
        adapter.notifyDataSetChanged()
        val loadingState = state.state
        content.isVisible = loadingState == CashbackDashboardLoadingState.Content
        // errorView gets a state only for Error and null otherwise; content shows only for Content
        // and progress only for Loading.
        errorView.render((loadingState as? CashbackDashboardLoadingState.Error)?.let { ErrorView.State(it.throwable) })
        progress.isVisible = loadingState == CashbackDashboardLoadingState.Loading
    }
}
