/*
 * Shows a paged transactions feed whose TransactionsViewModel is built by the injected factory
 * from the screen params. createBinding connects the feed adapter, an end-of-list scroll listener
 * that asks for the next page, pull-to-refresh and the error view's buttons to view-model calls.
 * State comes back through render, which switches between the shimmer, the content and the error
 * view. The RefreshStatusChange side effect drives the swipe-refresh spinner. The adapter and
 * listener are created lazily and detached again in onDestroyView.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.requireScreenParams
import com.yandex.bank.feature.divkit.api.ui.createDivKitDelegate
import com.yandex.bank.feature.transactions.api.entities.TransactionsLoadType
import com.yandex.bank.feature.transactions.api.entities.TransactionsState
import com.yandex.bank.feature.transactions.impl.ui.screens.list.delegates.transactionErrorAdapterDelegateImpl
import com.yandex.bank.feature.transactions.impl.ui.screens.list.delegates.transactionLoaderAdapterDelegateImpl
import databinding.TransactionsScreenBinding
import diff.FeedDiffCallback
import feed.FeedAdapter
import scroll.LastItemScrollListener
import com.yandex.bank.core.mvp.SideEffect
import transactionsstate.TransactionsViewState

internal class TransactionsFragment(
    private val factoryOfViewModel: TransactionsViewModel.Factory,
) : BaseMvvmFragment<TransactionsScreenBinding, TransactionsViewState, TransactionsViewModel>(
    viewModelClass = TransactionsViewModel::class.java,
) {

    /**
     * Built on first access from createBinding, so viewModel must already be available by then;
     * DivKit link taps go to the view model's deeplink resolver, and error-item taps go to
     * onTransactionsErrorClick.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        FeedAdapter(
            FeedDiffCallback,
            createDivKitDelegate { uri, _ ->
                viewModel.deeplinkResolver.resolve(uri)
            },
            transactionErrorAdapterDelegateImpl(viewModel::onTransactionsErrorClick),
            transactionLoaderAdapterDelegateImpl(),
        )
    }

    // Requests the next page only when a cursor is present and the list is idle or has failed
    private val lastItemScrollListener by lazy(LazyThreadSafetyMode.NONE) {
        LastItemScrollListener {
            val cursor = viewModel.getState().transactions?.cursor
            // A null or blank cursor stops paging, while a non-null error lets another scroll to
            // the end retry even when the state is not IDLE.
            if (!cursor.isNullOrBlank() &&
                (viewModel.getState().state == TransactionsState.IDLE || viewModel.getState().error != null)
            ) {
                viewModel.fetchTransactions(TransactionsLoadType.NEXT_PAGE)
            }
        }
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): TransactionsScreenBinding {
        return TransactionsScreenBinding.inflate(inflater, container, false).apply {
            transactions.adapter = this@TransactionsFragment.adapter
            transactions.addOnScrollListener(lastItemScrollListener)
            swipeRefresh.setOnRefreshListener { viewModel.requestInfo(refreshing = true) }
            error.setPrimaryButtonOnClickListener(viewModel::onErrorPrimaryButtonClick)
            error.setSecondaryButtonClickListener(viewModel::onErrorSecondaryButtonClick)
        }
    }

    override fun consumeSideEffect(sideEffect: SideEffect) {
        if (sideEffect is TransactionsViewModel.RefreshStatusChange) {
            binding.swipeRefresh.setRefreshing(sideEffect.refreshing)
        }
    }

    override fun onDestroyView() {
        // Detaching the listener and adapter drops the view's references to these fragment-level
        // objects, which outlive the view and are attached again when a new binding is created.
        binding.transactions.removeOnScrollListener(lastItemScrollListener)
        binding.transactions.adapter = null
        super.onDestroyView()
    }

    override fun createViewModel(): TransactionsViewModel {
        return factoryOfViewModel.create(requireScreenParams())
    }

    override fun render(viewState: TransactionsViewState) {
        // The shimmer stays hidden during a pull-to-refresh, so only the spinner shows while the
        // state is Loading.
        binding.shimmer.root.isVisible = viewState is TransactionsViewState.Loading &&
                !binding.swipeRefresh.isRefreshing
        binding.contentContainer.isVisible =
            viewState is TransactionsViewState.Content

        if (viewState is TransactionsViewState.Error) {
            binding.error.render(viewState.error)
        } else if (viewState is TransactionsViewState.Content) {
            binding.toolbar.render(viewState.toolbar)
            adapter.setItems(viewState.items)
        }
        binding.error.isVisible = viewState is TransactionsViewState.Error
    }
}
