/*
 * Shows a filterable list of banks and passes the user's choice back to the parent fragment
 * manager under "request_select_bank". A tap on a bank row does not select it at once: it logs
 * analytics and starts a check through the view model, and the screen then reacts to side effects.
 * BankChecked shows an error with a retry, and BankSelected posts a Success result and exits.
 * Typing in the filter copies the text into view model state, and render redraws the list, field
 * and toolbar from each BanksViewState. onResume emits Back or Dismiss, depending on whether banks
 * have loaded, to move keyboard focus.
 */
package com.yandex.bank.feature.transfer.internal.screens.banks.presentation

import com.yandex.bank.core.utils.Logger
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.navigation.screenArguments
import com.yandex.bank.core.transfer.utils.Router
import com.yandex.bank.core.transfer.utils.showError
import com.yandex.bank.core.transfer.utils.adapter.TransferPhoneItemAnimator
import com.yandex.bank.core.transfer.utils.adapter.loadingAdapterDelegate
import com.yandex.bank.feature.transfer.api.TransferBankScreenArguments
import com.yandex.bank.feature.transfer.api.TransferBankSelectionResult
import com.yandex.bank.feature.transfer.internal.screens.phone.adapter.listContentAdapterDelegate
import com.yandex.bank.feature.transfer.internal.screens.phone.adapter.ListContentData
import com.yandex.bank.core.mvp.SideEffect
import resource.Resource
import com.yandex.bank.core.common.ui.delegates.DelegatesAdapter

internal class TransferBanksFragment(
    private val viewModelFactory: TransferBanksViewModel.Factory,
) : BaseMvvmFragment<BankSdkTransferBanksBinding, BanksViewState, TransferBanksViewModel>(
    false,
    viewModelClass = TransferBanksViewModel::class.java,
) {

    /**
     * The adapter handles two row kinds: content rows, which carry the click callback, and loading
     * rows.
     */
    private val adapter = DelegatesAdapter(
        ListContentDiffCallback,
        listContentAdapterDelegate { item, position ->
            viewModel.apply {
                // Only bank rows act on a click; any other data type is logged and ignored.
                when (val itemData = item.data) {
                    is ListContentData.Bank -> {
                        banksAnalyticsInteractor.onSelected(position, itemData.bank.title)
                        // The click logs the row position and title, then starts a check with the
                        // screen's checkContext.
                        bankCheckInteractor.check(itemData.bank, arguments.checkContext)
                    }
                    else -> Logger.error("Unknown item data clicked", details = "$itemData")
                }
            }
        },
        loadingAdapterDelegate(),
    )

    /**
     * This is lazy, so requireContext runs only when a Content state first needs the animator,
     * after the fragment is attached.
     */
    private val itemAnimator: Lazy<TransferPhoneItemAnimator> = lazy {
        TransferPhoneItemAnimator(requireContext())
    }

    /**
     * Each text change copies the current state with only filterText replaced, keeping the other
     * fields.
     */
    private val inputWatcher = Router { text ->
        viewModel.apply {
            setState(getState().copy(filterText = text.toString()))
        }
    }

    // The adapter outlives the view, so the list is detached from it before the view goes away.
    override fun onDestroyView() {
        binding.recycler.adapter = null
        super.onDestroyView()
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): BankSdkTransferBanksBinding {
        return BankSdkTransferBanksBinding.inflate(
            inflater,
            container,
            false
        ).also {
            it.recycler.adapter = adapter
            // The list starts empty until the first render supplies items.
            adapter.setItems(emptyList())
            // The filter text is limited to 100 characters
            it.filterInput.editText.filters = if (it.filterInput.editText.filters == null) {
                arrayOf(InputFilter.LengthFilter(100))
            } else {
                it.filterInput.editText.filters + InputFilter.LengthFilter(100)
            }
            it.filterInput.editText.addTextChangedListener(inputWatcher)
            it.toolbar.setOnCloseButtonClickListener {
                // Closing uses the same result path as a selection, so the parent receives a Close
                // result and the screen exits.
                sendSelectionResult(result = TransferBankSelectionResult.Close)
            }
            it.errorView.setOnRetryClickListener {
                viewModel.loadBanks()
            }
        }
    }

    override fun consumeSideEffect(sideEffect: SideEffect) {
        when (sideEffect) {
            is TransferBanksViewModel.ViewAction.BankChecked -> {
                // A failed check shows the message with a retry that checks the same bank again
                // under the same checkContext.
                this@TransferBanksFragment.showError(sideEffect.message) {
                    with(viewModel) {
                        bankCheckInteractor.check(sideEffect.bank, arguments.checkContext)
                    }
                }
            }
            is TransferBanksViewModel.ViewAction.BankSelected -> {
                sendSelectionResult(
                    result = TransferBankSelectionResult.Success(
                        sideEffect.bank
                    )
                )
            }
            // Back hides the keyboard and clears focus; Dismiss, below, puts focus back on the
            // filter.
            TransferBanksViewModel.ViewAction.Back -> {
                binding.filterInput.editText.hideKeyboard()
                binding.filterInput.editText.clearFocus()
            }
            TransferBanksViewModel.ViewAction.Dismiss -> {
                binding.filterInput.editText.requestFocus()
            }
            else -> Unit
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.apply {
            val banks = getState().banks
            // For example, returning while banks are Loading or in Error emits Back, so no
            // keyboard appears; after Success, Dismiss refocuses the filter.
            when (banks) {
                is Resource.Error, is Resource.Loading -> {
                    emitSideEffect(TransferBanksViewModel.ViewAction.Back)
                }
                is Resource.Success -> emitSideEffect(TransferBanksViewModel.ViewAction.Dismiss)
                else -> Unit
            }
        }
    }

    override fun render(viewState: BanksViewState) {
        with(binding) {
            // The enabled flag, error view visibility and title are set for every state before the
            // state-specific branch.
            setEnabled(viewState.isEnabled)
            errorView.isVisible = viewState is BanksViewState.Error
            toolbar.render { copy(title = viewState.title) }

            when (viewState) {
                is BanksViewState.Content -> {
                    // The animator is attached only when the state asks for animated changes;
                    // otherwise it is null.
                    recycler.itemAnimator = itemAnimator.value.takeIf { viewState.animateChanges }
                    // The state's filter text is written back into the field inside
                    // inputWatcher.withDisabledEvents, so that writing the field is kept apart
                    // from the user-typing path that also updates state.
                    inputWatcher.withDisabledEvents {
                        filterInput.render(true) {
                            copy(
                                text = viewState.filterText,
                                isEnabled = true
                            )
                        }
                    }
                    filterInput.editText.requestFocus()
                    try {
                        // Once the diff is applied, the list scrolls to the top so a new filter
                        // shows its first match; an IllegalArgumentException from this is logged
                        // along with the items.
                        adapter.submitItems(viewState.items) {
                            binding.recycler.scrollToPosition(0)
                        }
                    } catch (e: IllegalArgumentException) {
                        Logger.error(
                            "Banks scrolling to top IllegalArgumentException",
                            details = viewState.items
                        )
                    }
                }
                is BanksViewState.Loading -> {
                    // Loading and Error states set their items directly, without diffing; Loading
                    // also disables the filter field.
                    adapter.setItems(viewState.items)
                    filterInput.render(true) { copy(isEnabled = false) }
                }
                is BanksViewState.Error -> {
                    adapter.setItems(viewState.items)
                }
            }
        }
    }

    private fun sendSelectionResult(result: TransferBankSelectionResult) {
        // Any exception from posting the result or from exiting is caught and logged instead of
        // being thrown.
        runCatching {
            parentFragmentManager.setFragmentResult(
                "request_select_bank",
                result.toBundle()
            )
            router.exit()
        }.onFailure {
            Logger.error(message = "Failed to send REQUEST_SELECT_BANK result", throwable = it)
        }
    }

    override fun createViewModel(): TransferBanksViewModel {
        // The view model is built from the screen arguments, which also supply the checkContext
        // used for bank checks.
        return viewModelFactory.create(screenArguments<TransferBankScreenArguments>())
    }
}
