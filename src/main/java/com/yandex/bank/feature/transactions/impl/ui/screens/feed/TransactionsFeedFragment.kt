/*
 * Renders the transactions feed from view model state as a loading shimmer, a content area with
 * header, filters and a list, or an error view. One-off side effects drive the pull-to-refresh
 * spinner and snack bar messages. View setup sends refresh, reaching the list's end, div actions
 * and error buttons back to the view model. The current list's enabled flag switches both vertical
 * scrolling and pull-to-refresh.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.feed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.ScreenParams
import com.yandex.bank.feature.divkit.api.ui.createDivKitDelegate
import com.yandex.bank.feature.transactions.impl.ui.screens.feed.delegates.createFeedEmptyListAdapterDelegate
import com.yandex.bank.feature.transactions.impl.ui.screens.feed.delegates.createFeedListEntryShimmerAdapterDelegate
import com.yandex.bank.feature.transactions.impl.ui.screens.feed.delegates.createFeedListErrorAdapterDelegate
import com.yandex.bank.feature.transactions.impl.ui.screens.feed.delegates.createFeedListTitleShimmerAdapterDelegate
import com.yandex.bank.widgets.common.SnackBar
import adapters.FeedAdapter
import databinding.FeedBinding
import diffing.FeedDelegates
import effects.SideEffect
import feedui.AppBarOffsetListener
import feedui.FeedErrorAction
import feedui.FeedLoadingAction
import feedui.FeedViewState
import kotlin.LazyThreadSafetyMode
import scroll.LastItemScrollListener

internal class TransactionsFeedFragment(
    private val factoryOfViewModel: TransactionsFeedViewModel.TransactionsFeedViewModelFactory,
) : BaseMvvmFragment<FeedBinding, FeedViewState, TransactionsFeedViewModel>(viewModelClass = TransactionsFeedViewModel::class.java) {

    /**
     * Built on first use, so the view model it calls into already exists; NONE skips
     * synchronization, which holds only while access stays on one thread.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        FeedAdapter(
            FeedDelegates.delegates,
            createDivKitDelegate { uri, _ ->
                viewModel.onDivAction(uri)
            },
            createFeedListTitleShimmerAdapterDelegate(),
            createFeedListEntryShimmerAdapterDelegate(),
            createFeedEmptyListAdapterDelegate(),
            createFeedListErrorAdapterDelegate(viewModel::onTransactionsErrorClick),
        )
    }

    private val lastItemScrollListener by lazy(LazyThreadSafetyMode.NONE) {
        LastItemScrollListener {
            viewModel.onLastItemShown()
        }
    }

    /**
     * Read by the custom layout manager on every scroll check and reassigned from each content
     * state in render.
     */
    private var scrollEnabled: Boolean = true

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FeedBinding {
        return FeedBinding.inflate(inflater, container, false).apply {
            appBarLayout.addOnOffsetChangedListener(
                AppBarOffsetListener(this),
            )
            swipeRefreshContainer.setOnRefreshListener(viewModel::refresh)
            // Returning true tells the refresh container that a child can still scroll, which
            // blocks the pull gesture. That happens while the filter strip can scroll horizontally
            // either way or the list is not at its top.
            swipeRefreshContainer.setOnChildScrollUpCallback { _, _ ->
                binding.filtersDivView.canScrollHorizontally(1) ||
                    binding.filtersDivView.canScrollHorizontally(-1) ||
                    binding.feedViewItems.canScrollVertically(-1)
            }

            filtersDivView.setActionHandler(viewModel::onDivAction)
            filtersDivView.setDivStateCache(viewModel.divState)

            // Vertical scrolling follows the enabled flag of the current list
            feedViewItems.layoutManager =
                object : LinearLayoutManager(requireContext()) {
                    override fun canScrollVertically(): Boolean =
                        if (scrollEnabled) super.canScrollVertically() else false
                }
            feedViewItems.adapter = adapter
            feedViewItems.addOnScrollListener(lastItemScrollListener)

            error.setPrimaryButtonOnClickListener(viewModel::onErrorPrimaryButtonClick)
            error.setSecondaryButtonClickListener(viewModel::onErrorSecondaryButtonClick)
        }
    }

    /**
     * Only loading and error actions are handled; any other side effect is ignored.
     */
    override fun consumeSideEffect(sideEffect: SideEffect) {
        when (sideEffect) {
            is FeedLoadingAction -> {
                binding.swipeRefreshContainer.isRefreshing = sideEffect.refreshing
            }
            is FeedErrorAction -> {
                SnackBar.show(
                    requireActivity(),
                    sideEffect.message,
                    sideEffect.actionText,
                )
            }
            else -> return
        }
    }

    /**
     * The lazy listener and adapter live as long as the fragment, so they are detached here to
     * keep them from staying attached to the destroyed view's list.
     */
    override fun onDestroyView() {
        binding.feedViewItems.removeOnScrollListener(lastItemScrollListener)
        binding.feedViewItems.adapter = null
        super.onDestroyView()
    }

    /**
     * Params are read from arguments under the fragment's class name key; missing arguments or a
     * missing key give null, which the factory receives as is.
     */
    override fun createViewModel(): TransactionsFeedViewModel =
        factoryOfViewModel.createViewModel(
            arguments?.getParcelable<ScreenParams>(TransactionsFeedFragment::class.java.name) as TransactionsFeedScreenParams?
        )

    override fun render(viewState: FeedViewState) {
        val isLoading = viewState == FeedViewState.LoadingState
        // The shimmer shows only for a full load. For example, LoadingState while isRefreshing is
        // true hides it, because the refresh spinner already shows progress.
        binding.shimmer.root.isVisible = isLoading && !binding.swipeRefreshContainer.isRefreshing
        val isContent = viewState is FeedViewState.ContentState
        binding.contentContainer.isVisible = isContent
        val isError = viewState is FeedViewState.ErrorState
        if (isError) {
            binding.error.showError((viewState as FeedViewState.ErrorState).error)
        } else if (isContent) {
            viewState as FeedViewState.ContentState
            binding.headerDivView.setData(viewState.header)
            binding.filtersDivView.setData(viewState.filters)
            // Posted so the app bar expands on a later main-thread pass, after the filter view has
            // taken its new data.
            binding.filtersDivView.post {
                binding.appBarLayout.setExpanded(true)
            }
            adapter.submitList(viewState.list.items())
            // A disabled list can neither be pulled to refresh nor scrolled; both follow the same
            // flag.
            binding.swipeRefreshContainer.isEnabled = viewState.list.isEnabled()
            scrollEnabled = viewState.list.isEnabled()
        }
        // Set after showError, so the error view is visible only in the error state. A loading
        // state hides both content and error.
        binding.error.isVisible = isError
    }
}
