/*
 * Shows a searchable list of banks for a transfer, rendering the view model's BanksAction state
 * into a recycler, a filter field, a toolbar and an error view. Typing in the filter goes to the
 * view model through the Router watcher. Rendering writes the filter text back inside the
 * watcher's withDisabledEvents block. Clicking a bank reports analytics and asks the view model to
 * check the bank. The view model answers with side effects, and a BankSelected event or the close
 * button sends a fragment result and exits the screen. onResume picks a focus or keyboard side
 * effect from the current load state.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation

import android.text.InputFilter
import android.view.LayoutInflater
import android.view.ViewGroup
import com.yandex.bank.core.common.domain.entities.MoneyEntity
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.ScreenParams
import com.yandex.bank.core.navigation.screenParams
import com.yandex.bank.core.transfer.utils.Router
import com.yandex.bank.core.transfer.utils.adapter.TransferPhoneItemAnimator
import com.yandex.bank.core.transfer.utils.adapter.loadingAdapterDelegate
import com.yandex.bank.core.utils.dto.common.FailDataException
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.adapter.TransferListItemData
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.adapter.listContentAdapterDelegate
import com.yandex.bank.widgets.common.SnackBar
import databinding.TransferBanksBinding
import delegates.DelegatesAdapter
import listcontent.ListContentDiffCallback
import keyboard.hideKeyboard
import kotlinx.parcelize.Parcelize
import logging.Logger
import resource.Resource
import ru.yandex.mobile.gasstations.R
import sideeffect.SideEffect
import state.BanksAction

internal class TransferBanksFragment(
    private val viewModelFactory: TransferBanksViewModel.Factory
) : BaseMvvmFragment<TransferBanksBinding, BanksAction, TransferBanksViewModel>(
    false,
    viewModelClass = TransferBanksViewModel::class.java
) {

    /**
     * Holds bank rows and loading rows. A click on a bank row records its list position and title
     * for analytics, then checks that bank against the receiver phone from the screen arguments.
     */
    private val adapter = DelegatesAdapter<Any>(
        ListContentDiffCallback,
        listContentAdapterDelegate { item, positionInList ->
            val data = item.source
            if (data is TransferListItemData.BankWithAction) {
                viewModel.banksAnalyticsInteractor.onSelected(positionInList, data.bank.title)
                viewModel.bankCheckInteractor.checkBank(data.bank, viewModel.arguments.receiverPhone)
            } else {
                // Any other clicked row data is only logged, and nothing is selected.
                Logger.error("Transfers 2: Unknown item data clicked", null, data.toString())
            }
        },
        loadingAdapterDelegate()
    )

    /**
     * Created on first use because requireContext fails before the fragment is attached.
     */
    private val itemAnimator = lazy { TransferPhoneItemAnimator(requireContext()) }

    private val inputWatcher = Router { editable ->
        viewModel.onFilterInput(editable.toString())
    }

    override fun createViewModel() =
        viewModelFactory.create(screenParams<Arguments>())

    // The adapter outlives the view, so the list is detached from it before the view goes away.
    override fun onDestroyView() {
        binding.transferBanksRecycler.adapter = null
        super.onDestroyView()
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        TransferBanksBinding.inflate(inflater, container, false).apply {
            transferBanksRecycler.adapter = adapter
            adapter.setItems(emptyList())
            // Appends a 100-character limit to the filters the field already has, so those filters
            // are kept; a null array is treated as empty.
            transferBanksFilterInput.editText.filters = (transferBanksFilterInput.editText.filters ?: emptyArray()) +
                InputFilter.LengthFilter(100)
            transferBanksFilterInput.editText.addTextChangedListener(inputWatcher)
            transferBanksToolbar.setOnCloseButtonClickListener { sendResult(TransferBankSelectionResult.Close) }
            // The primary error button reloads the bank list.
            transferBanksErrorView.setPrimaryButtonOnClickListener {
                viewModel.loadBanks()
            }
            // Opens a deeplink only when the current state is a load error whose throwable is a
            // FailDataException carrying a link; otherwise the click does nothing.
            transferBanksErrorView.setSecondaryButtonClickListener {
                (viewModel.getState().banks as? Resource.Error)?.throwable.let { throwable ->
                    (throwable as? FailDataException)?.deeplink()?.let { link ->
                        viewModel.deeplinkResolver.resolve(link)
                    }
                }
            }
        }

    override fun consumeSideEffect(sideEffect: SideEffect) {
        when (sideEffect) {
            is TransferBanksViewModel.Event -> {
                when (sideEffect) {
                    is TransferBanksViewModel.Event.BankChecked -> {
                        // Shows the receiver name, or the default error string when the name is
                        // null, with the request id as the second text or empty text when it is
                        // null.
                        SnackBar.show(
                            requireActivity(),
                            sideEffect.receiverName?.let { Text.from(it) }
                                ?: Text.Resource(R.string.bank_sdk_transfer_default_error),
                            sideEffect.requestId?.let { Text.from(it) } ?: Text.Empty.EMPTY
                        )
                    }
                    is TransferBanksViewModel.Event.BankSelected -> {
                        sendResult(TransferBankSelectionResult.Success(sideEffect.bank))
                    }
                    TransferBanksViewModel.Event.Loading -> {
                        binding.transferBanksFilterInput.editText.requestFocus()
                    }
                    TransferBanksViewModel.Event.Retry -> {
                        hideKeyboard(binding.transferBanksFilterInput.editText)
                        binding.transferBanksFilterInput.editText.clearFocus()
                    }
                }
            }
            else -> Unit
        }
    }

    override fun onResume() {
        super.onResume()
        // A loaded list emits Loading, which focuses the filter field; an error or a list still
        // loading emits Retry, which hides the keyboard and clears focus.
        when (viewModel.getState().banks) {
            is Resource.Error, is Resource.Loading -> {
                viewModel.emitSideEffect(TransferBanksViewModel.Event.Retry)
            }
            is Resource.Success -> {
                viewModel.emitSideEffect(TransferBanksViewModel.Event.Loading)
            }
        }
    }

    override fun render(viewState: BanksAction) {
        binding.render(viewState)
    }

    private fun TransferBanksBinding.render(viewState: BanksAction) {
        root.isEnabled = viewState.isEnabled
        // The error view is cleared on every render and filled again only by the Error branch
        // below.
        transferBanksErrorView.render(null)
        transferBanksToolbar.render { copy(title = viewState.title) }
        when (viewState) {
            is BanksAction.Content -> {
                // The animator is attached only when the state asks for animation; otherwise the
                // recycler gets null and item changes are not animated.
                transferBanksRecycler.itemAnimator = itemAnimator.value.takeIf { viewState.animated }
                // The filter text is written back inside withDisabledEvents, so rendering it is
                // not passed to onFilterInput as new input.
                inputWatcher.withDisabledEvents {
                    transferBanksFilterInput.render(true) {
                        copy(
                            text = viewState.filterText,
                            isEnabled = true
                        )
                    }
                }
                transferBanksFilterInput.editText.requestFocus()
                try {
                    // The list scrolls to the top once the new items are applied. An
                    // IllegalArgumentException from this step is logged with the items instead of
                    // ending the render.
                    adapter.setItems(viewState.items) {
                        binding.transferBanksRecycler.scrollToPosition(0)
                    }
                } catch (e: IllegalArgumentException) {
                    Logger.error("Banks scrolling to top IllegalArgumentException", null, viewState.items)
                }
            }
            is BanksAction.Error -> {
                transferBanksErrorView.render(viewState.error)
            }
            is BanksAction.Placeholder -> {
                // Placeholder rows are shown while the filter field is disabled, so no filtering
                // can start before real content arrives.
                adapter.setItems(viewState.items)
                transferBanksFilterInput.render(true) { copy(isEnabled = false) }
            }
        }
    }

    /**
     * Sets the result under SELECT_BANK_RESULT_KEY on the parent fragment manager, then exits. Any
     * exception in either step is logged rather than thrown, and a failed setFragmentResult also
     * skips the exit.
     */
    private fun sendResult(bank: TransferBankSelectionResult) {
        runCatching {
            parentFragmentManager.setFragmentResult("SELECT_BANK_RESULT_KEY", bank.toBundle())
            router.exit()
        }.exceptionOrNull()?.let { exception ->
            Logger.error("Failed to send REQUEST_SELECT_BANK result", exception)
        }
    }

    /**
     * Screen arguments passed to the view model factory in createViewModel; the click handler
     * reads receiverPhone from them when checking a bank.
     */
    @Parcelize
    data class Arguments(
        val receiverPhone: String,
        val agreementId: String?,
        val money: MoneyEntity?,
        val comment: String?,
        val backVisible: Boolean = true
    ) : ScreenParams
}
