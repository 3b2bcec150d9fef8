/*
 * Shows a transfers dashboard: a row of configured transfer buttons above a draggable bottom sheet
 * that holds a loading skeleton, an error view or div content, with a bottom bar underneath.
 * createBinding builds the buttons for each new view, and onViewCreated then wires the sheet
 * behavior, slide callback, bottom bar and div actions before asking the view model to load.
 * render switches the sheet's sub-views by state, and consumeSideEffect expands or collapses the
 * sheet. A child-fragment navigator is attached to the shared navigator holder only between
 * onResume and onPause.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.dashboard.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.widgets.common.bottombar.BottomBarTabView
import dashboard.BottomSheetSlideCallback
import dashboard.DashboardSideEffect
import dashboard.DashboardViewState
import dashboard.TransferButtonView
import databinding.BankSdkTransfersDashboardBinding
import dimens.dpToPx
import effects.SideEffect
import javax.inject.Provider
import navigation.NavigatorHolder
import navigation.Router
import navigators.FragmentNavigator
import transfers.DashboardConfig
import transfers.QrContainerProvider

internal class TransfersDashboardFragment(
    private val viewModelFactory: Provider<TransfersDashboardViewModel>,
    private val qrContainerProvider: QrContainerProvider,
    private val config: DashboardConfig
) : BaseMvvmFragment<TransfersDashboardViewModel, DashboardViewState, BankSdkTransfersDashboardBinding>
    (
    false,
    viewModelClass = TransfersDashboardViewModel::class.java
) {

    /**
     * Starts with a fresh Router, which onViewCreated replaces with the router supplied by
     * qrContainerProvider.
     */
    private val navigatorHolder = NavigatorHolder(Router(), null)

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<TransfersDashboardSlideableView>

    private lateinit var bottomSheetCallback: BottomSheetSlideCallback

    /**
     * Lazy, so the activity and binding are first read at the first onResume, when the view
     * already exists; the navigator is then kept for the rest of this fragment instance.
     */
    private val navigator = lazy {
        FragmentNavigator(
            activity = requireActivity(),
            containerId = binding.transfersDashboardFragmentsContainer.id,
            fragmentManager = childFragmentManager,
            fragmentFactory = qrContainerProvider.fragmentFactory()
        )
    }

    override fun createBinding(
        inflater: LayoutInflater,
        group: ViewGroup?
    ): BankSdkTransfersDashboardBinding {
        val fragmentBinding = BankSdkTransfersDashboardBinding.inflate(inflater, group, false)
        // Retry just repeats the same load call that onViewCreated makes.
        fragmentBinding.transfersDashboardBottomSheet.setOnRetryClickListener {
            requireViewModel().load()
        }

        config.buttons().forEachIndexed { index, item ->
            with(TransferButtonView(requireContext())) {
                layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Only buttons after the first get a start margin, so three buttons get 0, 8dp
                    // and 8dp, leaving gaps only between them.
                    marginStart = if (index > 0) dpToPx(8) else 0
                }
                wrappedButton.state = item.state
                // Each button sends its own configured uri to the view model.
                wrappedButton.setOnClickListener { requireViewModel().handleAction(item.uri) }
                fragmentBinding.transfersDashboardButtonsContainer.addView(this)
            }
        }
        return fragmentBinding
    }

    override fun consumeSideEffect(sideEffect: SideEffect) {
        when (sideEffect) {
            is DashboardSideEffect.BottomSheetToggle -> {
                // A toggle with expanded set opens the sheet halfway at a 0.5 ratio; otherwise the
                // callback's offset is reset before the sheet collapses.
                if (sideEffect.expanded) {
                    bottomSheetBehavior.halfExpandedRatio = 0.5f
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                } else {
                    bottomSheetCallback.offset = Float.MIN_VALUE
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
            // Unlike the toggle, Expand always opens the sheet halfway.
            DashboardSideEffect.Expand -> {
                bottomSheetBehavior.halfExpandedRatio = 0.5f
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
            }
            else -> {}
        }
    }

    override fun onDestroyView() {
        // The behavior is bound to the current view, so the callback is detached before that view
        // is torn down.
        bottomSheetBehavior.removeBottomSheetCallback(bottomSheetCallback)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Clearing the navigator while paused keeps navigation commands from being applied to this
        // fragment's child manager until it resumes.
        navigatorHolder.holder.cicerone.navigator = null
    }

    override fun onResume() {
        super.onResume()
        navigatorHolder.holder.cicerone.setNavigator(navigator.value)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navigatorHolder.holder.router = qrContainerProvider.router()

        val newBehavior = BottomSheetBehavior.from(binding.transfersDashboardBottomSheet)
        // When the view is recreated, the lateinit field still holds the previous behavior, so its
        // state is copied to keep the sheet where it was; on first creation nothing is copied.
        if (::bottomSheetBehavior.isInitialized) {
            newBehavior.state = bottomSheetBehavior.state
        }
        bottomSheetBehavior = newBehavior
        bottomSheetCallback = BottomSheetSlideCallback(bottomSheetBehavior)
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback)

        // Posted so layout has run; the offset is the visible sheet height, e.g. a root of 2000 px
        // with the sheet top at 1400 px gives 600.
        view.post {
            onSheetSlide(
                binding.root.height - binding.transfersDashboardBottomSheet.top,
                bottomSheetBehavior.peekHeight.toFloat()
            )
        }

        binding.transfersDashboardBottomBar.setOnTabClickListener {
            val viewModel = requireViewModel()
            when (val action = it.action) {
                // Refresh leaves the screen, Add emits a toggle with its default argument, and
                // Show opens the tab's deeplink.
                BottomBarTabView.TabAction.Refresh -> viewModel.router.exit()
                BottomBarTabView.TabAction.Add -> {
                    viewModel.emitSideEffect(DashboardSideEffect.BottomSheetToggle())
                }
                is BottomBarTabView.TabAction.Show -> viewModel.deeplinkNavigator.navigateTo(action.deeplink)
            }
        }
        binding.transfersDashboardBottomSheet.setDivkitActionHandler {
            requireViewModel().handleAction(it)
        }
        requireViewModel().load()
    }

    override fun render(viewState: DashboardViewState) {
        binding.transfersDashboardBottomBar.setState(viewState.bottomBarState)
        val sheetBinding = binding.transfersDashboardBottomSheet.binding
        val state = viewState.sheetState
        // Exactly one of the skeleton, error view and div view is visible for any sheet state.
        sheetBinding.transfersDashboardSkeleton.root.isVisible =
            state is TransfersDashboardSlideableView.State.Loading
        sheetBinding.transfersDashboardErrorView.isVisible =
            state is TransfersDashboardSlideableView.State.Error
        sheetBinding.transfersDashboardDivView.isVisible =
            state is TransfersDashboardSlideableView.State.Data
        when (state) {
            is TransfersDashboardSlideableView.State.Error ->
                sheetBinding.transfersDashboardErrorView.render(state.error)
            is TransfersDashboardSlideableView.State.Data ->
                sheetBinding.transfersDashboardDivView.setData(state.data)
            TransfersDashboardSlideableView.State.Loading -> {}
        }
    }

    fun onSheetSlide(offset: Int, maxOffset: Float) {
        qrContainerProvider.onSheetOffsetChanged(offset)
        with(binding) {
            // The buttons rise with the sheet but no further than maxOffset: an offset of 600 with
            // a 400 px peek height gives a translationY of -400.
            transfersDashboardButtonsContainer.translationY = -minOf(offset.toFloat(), maxOffset)
            // The boundary is the distance from the sheet's top down to the bottom bar's top.
            transfersDashboardBottomSheet.setErrorViewBoundary(
                transfersDashboardBottomBar.top - transfersDashboardBottomSheet.top
            )
        }
    }

    /**
     * Each call obtains a view model from the injected provider.
     */
    override fun createViewModel() = viewModelFactory.get()
}
