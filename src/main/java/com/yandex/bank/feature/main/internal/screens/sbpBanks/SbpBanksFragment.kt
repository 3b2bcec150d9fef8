/*
 * Shows a filterable list of banks and turns the user's actions on it into view-model updates and
 * side effects. The view model's view state flows into render, which fills the recycler, the
 * filter input and the error views. Taps on list items and edits in the filter go back to the view
 * model, either as state updates or as side effects. consumeSideEffect then acts on those effects
 * by scrolling, showing a snackbar, or opening, updating and closing a bottom sheet. The
 * bottomSheet field is the state these steps share: it holds the sheet opened most recently, and
 * it is cleared on dismiss, on CloseSheet and in onDestroyView.
 */
package com.yandex.bank.feature.main.internal.screens.sbpBanks

import android.text.InputFilter
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.AsyncDifferConfig
import binding.FragmentSbpBanksBinding
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.transfer.utils.AfterTextChangedWatcher
import com.yandex.bank.core.utils.dto.common.FailDataException
import com.yandex.bank.feature.main.internal.screens.sbpBanks.adapter.listContentAdapterDelegate
import com.yandex.bank.feature.main.internal.screens.sbpBanks.adapter.loadingAdapterDelegate
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.SnackBar
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.bottomsheet.BottomSheetDialogView
import effects.SideEffect
import javax.inject.Provider
import kotlinx.coroutines.launch
import logging.Logger
import resource.Resource
import ru.yandex.mobile.gasstations.R
import sbpbanks.SbpBanksScreenState
import sbpbanks.SbpBanksViewState
import sbpdiff.SbpBanksDiffCallback
import sbpitems.SbpBanksListViewItem

/**
 * The view model comes from the injected provider through createViewModel, not from a default
 * factory.
 */
internal class SbpBanksFragment(
    private val viewModelProvider: Provider<SbpBanksViewModel>
) : BaseMvvmFragment<FragmentSbpBanksBinding, SbpBanksViewModel, SbpBanksViewState>(
    viewModelClass = SbpBanksViewModel::class.java
) {

    /**
     * Diffs item lists with SbpBanksDiffCallback through AsyncDifferConfig, so a new list is
     * compared off the main thread before the recycler is updated. The second delegate draws
     * loading items.
     */
    private val adapter = AsyncListDifferDelegationAdapter<Any>(
        AsyncDifferConfig.Builder(SbpBanksDiffCallback).build(),
        listContentAdapterDelegate { item, _ ->
            with(getModel()) {
                // The cast assumes the model state is an SbpBanksScreenState and throws otherwise.
                // The sheet is null until the banks data has loaded.
                val sheet = (state as SbpBanksScreenState).sbpBanks.data?.bottomSheet

                // The method returns early here even for items with an account to bind, so binding
                // an account also needs the common sheet to be present.
                if (sheet == null) {
                    Logger.error("No common bottom sheet to bind sbp account")
                    return@with
                }

                val accountToBind = item.accountToBind

                // With no account to bind, the item gets an informational sheet. Each field falls
                // back on its own, so an item override that has only a title keeps the common
                // text, button and image.
                if (accountToBind == null) {
                    // Item-specific sheet texts override the common ones
                    val overrideSheet = item.bottomSheet
                    val sheetState = BottomSheetDialogView.State(
                        header = BottomSheetDialogView.State.Header(
                            overrideSheet?.title ?: sheet.title,
                            overrideSheet?.text ?: sheet.text
                        ),
                        primaryButton = BankButtonView.ButtonState.Content(
                            overrideSheet?.primaryButtonText
                                ?: sheet.primaryButtonText
                        ),
                        useForegroundButton = true,
                        smallImageUrl = overrideSheet?.smallImageUrl
                            ?: sheet.smallImageUrl
                    )

                    // The sheet is not opened here; consumeSideEffect receives ShowSheet and
                    // builds the dialog.
                    emitSideEffect(
                        SbpBanksViewModel.Effect.ShowSheet(
                            state = sheetState,
                            bankName = item.bankName
                        )
                    )
                } else {
                    val accountSheet = accountToBind.bottomSheet
                    if (accountSheet == null) {
                        // Without an account-specific sheet, binding starts at once. It runs in
                        // viewModelScope, so it continues past view destruction until the view
                        // model is cleared.
                        viewModelScope.launch {
                            bindAccount(item)
                        }
                    } else {
                        val sheetState = BottomSheetDialogView.State(
                            header = BottomSheetDialogView.State.Header(
                                accountSheet.title,
                                accountSheet.text
                            ),
                            primaryButton = BankButtonView.ButtonState.Content(
                                accountSheet.primaryButtonText
                            ),
                            useForegroundButton = true,
                            smallImageUrl = accountSheet.smallImageUrl
                        )

                        // In this branch the bank info for analytics is passed instead of
                        // bankName.
                        emitSideEffect(
                            SbpBanksViewModel.Effect.ShowSheet(
                                state = sheetState,
                                analyticsBankInfo = item.accountToBind
                            )
                        )
                    }
                }
            }
        },
        loadingAdapterDelegate()
    )

    /**
     * Reference to the sheet that is open now, used by UpdateSheet, CloseSheet and onDestroyView.
     * A new ShowSheet replaces the reference without dismissing the earlier sheet.
     */
    private var bottomSheet: BottomSheetDialogView? = null

    /**
     * Runs only on real user edits, because render mutes this watcher while it writes the text
     * itself.
     */
    private val inputWatcher = AfterTextChangedWatcher { editable ->
        val newFilter = editable.toString()
        with(getModel()) {
            // The old filter is read before updateState, so the comparison below sees the value
            // from before the edit.
            val oldFilter = (state as SbpBanksScreenState).sbpBanks.data?.filter
            updateState { copy(filter = newFilter) }

            // A null old filter means no data had loaded or no filter was set yet, so the list
            // scrolls without any comparison.
            if (oldFilter == null) {
                emitSideEffect(SbpBanksViewModel.Effect.ScrollToTop)
            } else {
                val sbpBanks = (state as SbpBanksScreenState).sbpBanks.data
                val banksData = sbpBanks?.banks
                if (banksData != null) {
                    // Scroll to top only when the filtered bank list changed its size
                    val oldCount = createSbpBankItems(banksData, oldFilter)?.size
                    val newItems = createSbpBankItems(banksData, newFilter)
                    val newCount = newItems?.size
                    val containsOnlyBanks = newItems
                        ?.all { item -> item is SbpBanksListViewItem } ?: false
                    if (
                        containsOnlyBanks &&
                        (oldCount != newCount)
                    ) {
                        emitSideEffect(SbpBanksViewModel.Effect.ScrollToTop)
                    }
                }
            }
        }
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentSbpBanksBinding {
        val rootView = inflater.inflate(
            R.layout.bank_sdk_screen_sbp_banks,
            container,
            false
        )

        // Wires the adapter, input and listeners once per created view. The starting empty list
        // gives the differ a baseline.
        return FragmentSbpBanksBinding.bind(rootView).apply {
            sbpAccountsBanksRecycler.adapter = this@SbpBanksFragment.adapter
            this@SbpBanksFragment.adapter.items = emptyList()

            // Appends a 100-character limit and keeps any existing filters. If the array is null,
            // the limit becomes the only filter.
            sbpAccountsBanksFilterInput.editText.filters =
                sbpAccountsBanksFilterInput.editText.filters?.plus(
                    InputFilter.LengthFilter(100)
                ) ?: arrayOf(InputFilter.LengthFilter(100))
            sbpAccountsBanksFilterInput.editText.addTextChangedListener(
                inputWatcher
            )

            sbpAccountsBanksToolbar.setOnCloseButtonClickListener {
                getModel().router.exit()
            }
            sbpAccountsBanksErrorView.apply {
                setChangeVisibilityWithDelay(false)
                // The primary button retries by reloading the banks.
                setPrimaryButtonOnClickListener {
                    val model = getModel()
                    model.loadBanks()
                }
                // Hands the error code to the handler only when the state is a Resource.Error
                // whose error is a FailDataException with a non-null code; otherwise the tap does
                // nothing.
                setSecondaryButtonClickListener {
                    val model = getModel()
                    val modelState = model.state as SbpBanksScreenState
                    val errorData = (modelState.sbpBanks as? Resource.Error<*>)
                        ?.error as? FailDataException
                    val analyticsErrorCode = errorData?.getErrorCode()
                    if (analyticsErrorCode != null) {
                        model.errorCodeHandler.handle(analyticsErrorCode)
                    }
                }
            }
        }
    }

    override fun consumeSideEffect(sideEffect: SideEffect) {
        // Effects that are not SbpBanksViewModel effects are ignored.
        val effect = sideEffect as? SbpBanksViewModel.Effect ?: return
        when (effect) {
            is SbpBanksViewModel.Effect.ScrollToTop -> {
                try {
                    val recycler = viewBinding.sbpAccountsBanksRecycler
                    // post defers the scroll until after the pending layout and adapter updates.
                    // The catch logs the current items if the scroll throws
                    // IllegalArgumentException.
                    recycler.post { recycler.scrollToPosition(0) }
                } catch (e: IllegalArgumentException) {
                    Logger.error(
                        "Sbp banks scrolling to top IllegalArgumentException",
                        extra = adapter.items
                    )
                }
            }
            is SbpBanksViewModel.Effect.ShowFilterSheet -> {
                // Touch focus on the input is turned off while the filter sheet is open, so the
                // keyboard does not compete with the sheet. On dismiss, touch focus is restored
                // and the input asks for focus again.
                viewBinding.sbpAccountsBanksFilterInput.editText.isFocusableInTouchMode = false
                BottomSheetDialogView(requireContext()).apply {
                    val sheet = this
                    setOnBackgroundClickListener {
                        sheet.dismiss(null)
                    }
                    sheet.viewBinding.bottomSheetDialogSkipButton.setOnClickListener {
                        sheet.dismiss(null)
                    }
                    setOnDismissListener {
                        bottomSheet = null
                        this@SbpBanksFragment.viewBinding.sbpAccountsBanksFilterInput.editText
                            .isFocusableInTouchMode = true
                        this@SbpBanksFragment.viewBinding.sbpAccountsBanksFilterInput.editText
                            .requestFocus()
                    }
                    // The state is set before show, so the dialog appears with its content already
                    // in place.
                    setState(effect.state)
                    // A null url is ignored, and the sheet stays open after a button click unless
                    // the view model sends CloseSheet.
                    setOnButtonClick { url ->
                        with(getModel()) {
                            if (url != null) {
                                commandStarter.startUrl(url)
                            }
                        }
                    }
                    show(requireActivity(), null)
                    bottomSheet = this
                }
            }
            is SbpBanksViewModel.Effect.ShowSheet -> {
                BottomSheetDialogView(requireContext()).apply {
                    val sheet = this
                    setOnBackgroundClickListener {
                        sheet.dismiss(null)
                    }
                    sheet.viewBinding.bottomSheetDialogSkipButton.setOnClickListener {
                        sheet.dismiss(null)
                    }
                    setOnDismissListener {
                        bottomSheet = null
                    }
                    setState(effect.state)
                    setOnButtonClick { url ->
                        with(getModel()) {
                            if (url != null) {
                                commandStarter.startUrl(url)
                            }
                        }
                    }
                    show(requireActivity(), null)
                    bottomSheet = this
                }
            }
            is SbpBanksViewModel.Effect.UpdateSheet -> {
                // Replaces only the primary button, for example to show progress. It does nothing
                // if no sheet is open.
                bottomSheet?.update {
                    copy(primaryButton = effect.state)
                }
            }
            is SbpBanksViewModel.Effect.CloseSheet -> {
                bottomSheet?.dismiss(null)
                bottomSheet = null
            }
            is SbpBanksViewModel.Effect.ShowSnackBar -> {
                SnackBar.show(
                    requireActivity(),
                    effect.message,
                    effect.buttonText
                )
            }
        }
    }

    /**
     * Every render clears the loading indicator and forces the close action on the toolbar, and
     * only then applies the branch for the current state.
     */
    override fun render(viewState: SbpBanksViewState) {
        with(viewBinding) {
            sbpAccountsBanksErrorView.setLoading(null)
            sbpAccountsBanksToolbar.updateState {
                copy(
                    endAction = ToolbarView.State.EndAction.Close
                )
            }
            when (viewState) {
                is SbpBanksViewState.SbpBanksContentState -> {
                    // withoutCallbacks stops this programmatic text from reaching inputWatcher,
                    // which would otherwise call updateState again and loop.
                    inputWatcher.withoutCallbacks {
                        sbpAccountsBanksFilterInput.render(true) {
                            copy(
                                fieldText = viewState.filter,
                                enabled = true
                            )
                        }
                    }
                    // The input takes focus on every content render.
                    sbpAccountsBanksFilterInput.editText.requestFocus()
                    adapter.items = viewState.items
                }
                is SbpBanksViewState.SbpBanksLoadingState -> {
                    // Loading leaves the adapter items as they are and only shows the loading
                    // text.
                    sbpAccountsBanksErrorView.setLoading(viewState.text)
                }
                is SbpBanksViewState.SbpBanksErrorState -> {
                    adapter.items = emptyList()
                    inputWatcher.withoutCallbacks {
                        sbpAccountsBanksFilterInput.render(true) {
                            copy(
                                fieldText = viewState.filter,
                                enabled = true
                            )
                        }
                    }
                    sbpAccountsBanksCustomErrorView.binding.errorRetryButtonCentral.isVisible =
                        viewState.showRetryButton
                    sbpAccountsBanksCustomErrorView.setText(viewState.statusData)
                }
                is SbpBanksViewState.SbpBanksEmptyState -> {
                    adapter.items = viewState.items
                    // The text is not rewritten here, only disabled, so no muting of the watcher
                    // is needed.
                    sbpAccountsBanksFilterInput.render(true) {
                        copy(
                            enabled = false
                        )
                    }
                }
            }
            // The custom error view is shown for the error state only and hidden for every other
            // state.
            sbpAccountsBanksCustomErrorView.isVisible =
                viewState is SbpBanksViewState.SbpBanksErrorState
        }
    }

    override fun onDestroyView() {
        // The sheet is closed before the view is torn down, so no dialog outlives it. The model is
        // told before super runs.
        bottomSheet?.close()
        bottomSheet = null
        getModel().onDestroyView()
        super.onDestroyView()
    }

    override fun createViewModel(): SbpBanksViewModel = viewModelProvider.get()

    private fun getModel(): SbpBanksViewModel {
        // Narrows the base class's view model to this screen's type.
        return getViewModel() as SbpBanksViewModel
    }
}
