/*
 * Shows the dashboard: a shimmer while loading, an error view, or the balance over a list of feed
 * items. The list's adapter combines a div delegate, a paging-error row whose retry calls
 * onLoadNextTransactions, and the transaction loader row. A scroll listener also calls
 * onLoadNextTransactions. The adapter and the listener are created once per fragment, attached in
 * createBinding and detached in onDestroyView, so they outlive each view.
 */
package com.yandex.bank.sdk.screens.dashboard.presentation

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.feature.divkit.api.ui.createDivKitDelegate
import com.yandex.bank.feature.transactions.impl.ui.screens.list.delegates.transactionLoaderAdapterDelegateImpl
import databinding.DashboardScreenBinding
import databinding.PagingErrorBinding
import diff.FeedDiffCallback
import feed.FeedAdapter
import items.PagingErrorItem
import listitem.Banner
import scroll.LastItemScrollListener

/** The dashboard screen: the balance, then the transactions, each opening its details through its div's link. */
internal class DashboardFragment(
    private val viewModelFactory: DashboardViewModel.Factory,
) : BaseMvvmFragment<DashboardScreenBinding, DashboardViewState, DashboardViewModel>(
    viewModelClass = DashboardViewModel::class.java,
) {

    /**
     * Created on first use without locking (NONE), which relies on it being touched only from the
     * main thread. It reads viewModel, so the view model must exist first. A tapped div link goes
     * to the view model's deeplinkResolver, and the callback's second argument is ignored.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        FeedAdapter(
            FeedDiffCallback,
            createDivKitDelegate { uri, _ -> viewModel.deeplinkResolver.resolve(uri) },
            adapterDelegateViewBinding<PagingErrorItem, Banner, PagingErrorBinding>(
                PagingErrorViewHolderFactory.instance,
                PagingErrorMatcher(),
                PagingErrorBindingCreator.instance,
                PagingErrorBinder(viewModel::onLoadNextTransactions),
            ),
            transactionLoaderAdapterDelegateImpl(),
        )
    }

    /**
     * The same listener object is reused across view recreations, which is why onDestroyView
     * removes it from the old list.
     */
    private val lastItemScrollListener by lazy(LazyThreadSafetyMode.NONE) {
        LastItemScrollListener { viewModel.onLoadNextTransactions() }
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): DashboardScreenBinding =
        DashboardScreenBinding.inflate(inflater, container, false).apply {
            // this@DashboardFragment selects the fragment's adapter, not a property of the binding
            // in apply's scope.
            transactions.adapter = this@DashboardFragment.adapter
            transactions.addOnScrollListener(lastItemScrollListener)
            // The error view's primary button reloads both the balance and the first page.
            error.setPrimaryButtonOnClickListener(viewModel::load)
        }

    override fun onDestroyView() {
        // The adapter and the listener outlive the view, so both are detached from the old
        // RecyclerView here.
        binding.transactions.removeOnScrollListener(lastItemScrollListener)
        binding.transactions.adapter = null
        super.onDestroyView()
    }

    override fun createViewModel(): DashboardViewModel = viewModelFactory.create()

    /**
     * Exactly one of shimmer, content and error is visible for each state. Balance and items are
     * set only for Content, so after leaving Content the hidden container keeps the last ones.
     */
    override fun render(viewState: DashboardViewState) {
        binding.shimmer.isVisible = viewState is DashboardViewState.Loading
        binding.contentContainer.isVisible = viewState is DashboardViewState.Content
        if (viewState is DashboardViewState.Error) {
            binding.error.render(viewState.error)
        } else if (viewState is DashboardViewState.Content) {
            binding.balance.text = viewState.balance
            adapter.setItems(viewState.items)
        }
        binding.error.isVisible = viewState is DashboardViewState.Error
    }
}
