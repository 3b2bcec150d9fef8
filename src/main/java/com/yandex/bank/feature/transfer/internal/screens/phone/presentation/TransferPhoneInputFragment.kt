/*
 * Runs the phone-number step of a C2C transfer: a filter field where the user types a phone, above
 * a list of banks, contacts, a contacts-permission prompt and an "other banks" entry. List clicks
 * and text changes go straight to the view model's selectors, router and repository, and each new
 * view state is drawn by render while one-off actions arrive in consumeSideEffect. onCreate sets
 * the placeholder images, wires permission results and registers the bank-selection result
 * listener. onViewCreated uses the view model's wasViewCreated flag to tell a first view from a
 * later one, and onResume loads contacts once access is granted.
 */
package com.yandex.bank.feature.transfer.internal.screens.phone.presentation

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import backpress.OnBackPressedHandler
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.transfer.utils.InputTextWatcher
import com.yandex.bank.core.transfer.utils.adapter.TransferPhoneItemAnimator
import com.yandex.bank.core.transfer.utils.adapter.loadingAdapterDelegate
import com.yandex.bank.core.transfer.utils.domain.entities.PhoneNumberEntry
import com.yandex.bank.core.transfer.utils.domain.entities.TransferType
import com.yandex.bank.core.transfer.utils.showBankSelectionDialog
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.api.BankSelectionResultListener
import com.yandex.bank.feature.transfer.api.TransferBankScreenArguments
import com.yandex.bank.feature.transfer.internal.screens.common.widgets.TransferErrorView
import com.yandex.bank.feature.transfer.internal.screens.phone.adapter.ListContentData
import com.yandex.bank.feature.transfer.internal.screens.phone.adapter.listContentAdapterDelegate
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.LoadableInput
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.bottomsheet.BottomSheetDialogView
import contacts.createContactsPermissionManager
import contextutils.permissionChecker
import databinding.TransferPhoneInputBinding
import delegates.DelegatesAdapter
import javax.inject.Provider
import kotlinx.coroutines.launch
import listcontent.ListContentDiffCallback
import logging.Logger
import phoneinput.TransferPhoneInputSideEffect
import phoneinput.TransferPhoneInputViewState
import preferences.PreferencesProvider
import resource.Resource
import ru.yandex.mobile.gasstations.R
import sideeffects.SideEffect

/**
 * The injected provider is only read in createViewModel; preferencesProvider is only used to build
 * the permission manager.
 */
internal class TransferPhoneInputFragment(
    private val viewModelFactory: Provider<TransferPhoneInputViewModel>,
    preferencesProvider: PreferencesProvider,
) : BaseMvvmFragment<TransferPhoneInputBinding, TransferPhoneInputViewState,
        TransferPhoneInputViewModel>(false, viewModelClass = TransferPhoneInputViewModel::class.java),
    OnBackPressedHandler {

    /**
     * Lazy because requireContext only works once the fragment is attached; its first use is the
     * permission check in onCreate.
     */
    private val permissionManager by lazy {
        createContactsPermissionManager(
            this,
            permissionChecker(requireContext()),
            preferencesProvider.getPreferences()
        )
    }

    /**
     * Built with the fragment, so one adapter and its click handling serve every view this
     * fragment creates; each click is dispatched on the type of the item's data.
     */
    private val adapter = DelegatesAdapter<Any>(
        ListContentDiffCallback,
        listContentAdapterDelegate { item, position ->
            when (val data = item.data) {
                is ListContentData.Bank -> {
                    // The click is reported with the bank id and list position before the bank is
                    // selected as a C2C target.
                    viewModel.analytics.reportBankClick(data.bank.id, position)
                    viewModel.bankSelector.selectBank(data.bank, TransferType.C2C)
                }
                is ListContentData.Contact -> {
                    // A contact row passes its phone, the contact and the row position, whereas
                    // typed numbers pass null for both.
                    viewModel.selectPhone(data.phone, data.contact, position)
                }
                // Marked as user-initiated, unlike the automatic prompt queued in onViewCreated.
                ListContentData.RequestContacts -> {
                    viewModel.enqueueSideEffect(
                        TransferPhoneInputSideEffect.RequestContactsPermission(userInitiated = true)
                    )
                }
                ListContentData.OtherBanks -> {
                    // With no transfer info loaded this defaults to true, so the bank-selection
                    // screen opens rather than the SBP instruction.
                    val sbpEnabled = viewModel.transferRepository.state.transferInfo?.sbpEnabled ?: true
                    // Any chosen bank is cleared whichever branch follows.
                    viewModel.bankSelector.clearSelection()
                    if (sbpEnabled) {
                        // Resetting this makes the next onViewCreated take the first-creation
                        // branch. On return from bank selection, the phone is not re-picked.
                        viewModel.wasViewCreated = false
                        viewModel.router.navigateTo(
                            viewModel.screenFactory.bankSelectionScreen(
                                TransferBankScreenArguments(
                                    viewModel.transferRepository.state.transferInfo,
                                    TransferType.C2C,
                                    true
                                )
                            )
                        )
                    } else {
                        viewModel.enqueueSideEffect(TransferPhoneInputSideEffect.ShowSbpInstruction)
                    }
                }
                else -> Unit
            }
        },
        loadingAdapterDelegate()
    )

    /**
     * Lazy for the same reason as the permission manager; render attaches it only when the state
     * asks for start animation.
     */
    private val itemAnimator by lazy {
        TransferPhoneItemAnimator(requireContext())
    }

    /**
     * Binds the layout by hand: the four required children are looked up in order, and missingId
     * moves forward before each lookup. For example, if errorView and filterInput exist but the
     * recycler does not, missingId is R.id.recycler when the exception is thrown.
     */
    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): TransferPhoneInputBinding {
        val view = inflater.inflate(R.layout.bank_sdk_transfer_phone_input, container, false)
        // Id of the first required child view that could not be found
        var missingId = R.id.errorView
        val errorView: TransferErrorView? = ViewBindings.findChildViewById(view, R.id.errorView)
        if (errorView != null) {
            missingId = R.id.filterInput
            val filterInput: LoadableInput? = ViewBindings.findChildViewById(view, R.id.filterInput)
            if (filterInput != null) {
                missingId = R.id.recycler
                val recycler: RecyclerView? = ViewBindings.findChildViewById(view, R.id.recycler)
                if (recycler != null) {
                    missingId = R.id.toolbar
                    val toolbar: ToolbarView? = ViewBindings.findChildViewById(view, R.id.toolbar)
                    if (toolbar != null) {
                        val binding = TransferPhoneInputBinding(
                            view as ConstraintLayout,
                            errorView,
                            filterInput,
                            recycler,
                            toolbar
                        )
                        // The adapter is attached and emptied before any state is rendered.
                        recycler.adapter = adapter
                        adapter.items = emptyList()
                        // Limit the filter input to 100 characters
                        filterInput.editText.filters = if (filterInput.editText.filters == null) {
                            arrayOf<InputFilter>(InputFilter.LengthFilter(100))
                        } else {
                            filterInput.editText.filters + InputFilter.LengthFilter(100)
                        }
                        val inputWatcher = InputTextWatcher(filterInput) { text: String? ->
                            val query = text.toString()
                            // A parsed, valid number selects the phone with no contact and no list
                            // position; anything else is kept as a search filter.
                            val entry = PhoneNumberEntry.parse(query)
                            if (entry != null && entry.isValid()) {
                                // Only when no phone or another one is selected, so re-rendering
                                // the same valid text does not select the phone again.
                                if (viewModel.viewState.selectedPhone?.normalized != entry.normalized) {
                                    viewModel.selectPhone(entry, null, null)
                                }
                            } else {
                                // Any selected phone is dropped, the text becomes the list filter,
                                // a running search is cancelled and forgotten, and the
                                // repository's recipient phone is cleared.
                                viewModel.updateViewState(
                                    viewModel.viewState.copy(selectedPhone = null, filter = query)
                                )
                                viewModel.searchJob?.cancel(null)
                                viewModel.searchJob = null
                                viewModel.transferRepository.setRecipientPhone(null)
                            }
                        }
                        filterInput.editText.addTextChangedListener(inputWatcher)
                        // Closing leaves the whole flow, going back to the exit screen for the
                        // transfer's entry point.
                        toolbar.setOnCloseButtonClickListener {
                            viewModel.router.backTo(
                                viewModel.screenFactory.exitScreen(viewModel.transferRepository.state.entryPoint)
                            )
                        }
                        // Retry runs the phone lookup again with the current filter text.
                        errorView.setOnRetryClickListener {
                            viewModel.onPhonePicked(viewModel.viewState.filter)
                        }
                        // Clearing the field also clears any chosen bank; the text itself goes
                        // through the watcher above.
                        filterInput.setOnClearIconClickListener {
                            viewModel.bankSelector.clearSelection()
                        }
                        return binding
                    }
                }
            }
        }
        // Only reached when a lookup failed, so missingId names that view.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Back is consumed while a phone is selected: selection and filter are cleared and true is
     * returned, so a second press with nothing selected returns false and leaves normal back
     * handling to run.
     */
    override fun onBackPressed(): Boolean {
        val viewState = viewModel.viewState
        return if (viewState.selectedPhone != null) {
            viewModel.updateViewState(viewState.copy(selectedPhone = null, filter = ""))
            true
        } else {
            false
        }
    }

    /**
     * The base class gets its view model from the injected provider.
     */
    override fun createViewModel(): TransferPhoneInputViewModel = viewModelFactory.get()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With contacts access the placeholder offers phone or contact, otherwise phone only.
        val hasPermission = permissionManager.isPermissionGranted()

        val images = if (hasPermission) {
            PhonePlaceholder.PHONE_OR_CONTACT
        } else {
            PhonePlaceholder.PHONE_ONLY
        }
        viewModel.updateViewState(viewModel.viewState.copy(placeholderImages = images))

        // Permission results are delivered to the view model only while access is not granted.
        permissionManager.setCallback(viewModel.takeUnless { permissionManager.isPermissionGranted() })
        // A chosen bank is stored in the repository with its transfer type and this screen exits;
        // cancelling leaves the flow through the entry point's exit screen.
        val resultListener = BankSelectionResultListener(
            onBankSelected = { entity ->
                viewModel.transferRepository.selectBank(entity.bankEntity, entity.type)
                viewModel.router.exit()
            },
            onCancel = {
                viewModel.router.backTo(
                    viewModel.screenFactory.exitScreen(viewModel.transferRepository.state.entryPoint)
                )
            },
        )
        // Registered on the parent fragment manager under "request_select_bank" with this fragment
        // as lifecycle owner, so results are only delivered while it is alive.
        parentFragmentManager.setFragmentResultListener("request_select_bank", this) { requestKey, result ->
            resultListener.onFragmentResult(requestKey, result)
        }
    }

    // The adapter outlives the view, so the list is detached from it before the view goes away.
    override fun onDestroyView() {
        binding.recycler.adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val hasPermission = permissionManager.isPermissionGranted()
        // Saved state means the view is being restored, for example after a configuration change,
        // and then no permission prompt is queued automatically.
        val recreatedUi = savedInstanceState != null

        // The first creation marks the view as created and queues focus and the permission
        // prompt; later ones re-pick the phone.
        if (viewModel.wasViewCreated) {
            // Only when the repository already holds a phone; otherwise nothing is picked.
            viewModel.transferRepository.state.phone?.let {
                viewModel.onPhonePicked(it)
            }
        } else {
            viewModel.wasViewCreated = true

            // Focus phone input if contacts permission is granted.
            if (hasPermission) {
                viewModel.enqueueSideEffect(TransferPhoneInputSideEffect.FocusPhoneInput)
            }

            // Ask for contacts permission unless it was already requested or disallowed.
            if (!recreatedUi && !hasPermission && !viewModel.permissionManagerWasEverCalled) {
                // The stored flag defaults to false, so a missing preference still allows the
                // prompt.
                val wasDisallowed =
                    viewModel.preferences.getBoolean("phone_permission_was_disallowed", false)
                if (!wasDisallowed) {
                    viewModel.enqueueSideEffect(
                        TransferPhoneInputSideEffect.RequestContactsPermission(userInitiated = false)
                    )
                } else {
                    // A remembered refusal is reported to the view model instead of prompting
                    // again.
                    viewModel.userRejectedContactsPermission()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Posted so the insets request runs after the current layout pass, and only when the
        // input's parent is a View.
        with(requireView()) {
            post {
                (binding.filterInput.editText.parent as? View)?.requestApplyInsets()
            }
        }

        val hasPermission = permissionManager.isPermissionGranted()
        // Any contacts state other than Success, such as loading or error, counts as not loaded.
        val contactsIsUnknown = viewModel.viewState.contacts !is Resource.Success
        if (hasPermission && contactsIsUnknown) {
            // Launched in the view model's scope, so the load is not tied to this view; it repeats
            // on each resume until contacts succeed.
            viewModel.viewModelScope.launch { viewModel.loadContacts() }
        }
    }

    override fun render(viewState: TransferPhoneInputViewState) {
        with(binding) {
            // Without animateOnStart the animator is null and list changes appear without
            // animation.
            recycler.itemAnimator = itemAnimator.takeIf { viewState.animateOnStart }
            try {
                // After new items are applied the list scrolls to the top; an
                // IllegalArgumentException from this is logged as fatal with the items' text, and
                // render still goes on to the input and error view.
                adapter.setItems(viewState.screenContentItems) {
                    recycler.scrollToPosition(0)
                }
            } catch (exception: IllegalArgumentException) {
                Logger.fatal(
                    "Suggested banks scrolling to top IllegalArgumentException",
                    description = viewState.screenContentItems.toString()
                )
            }
            // The input's state is copied with the filter text, focus flag, placeholder and hint
            // from the view state.
            filterInput.render(true) {
                copy(
                    text = viewState.filter,
                    isFocused = viewState.requestFilterFocus,
                    placeholder = viewState.placeholder,
                    hint = viewState.hint
                )
            }
            // Focus is also requested on the edit text itself whenever the state asks for it.
            if (viewState.requestFilterFocus) {
                binding.filterInput.editText.requestFocus()
            }
            // The error view follows the state's flag; its retry is wired in createBinding.
            errorView.isVisible = viewState.isErrorVisible
        }
    }

    /**
     * Side effect types not listed here are ignored.
     */
    override fun consumeSideEffect(sideEffect: SideEffect) {
        when (sideEffect) {
            is TransferPhoneInputSideEffect.RequestContactsPermission -> {
                requestContactsPermission(sideEffect.userInitiated)
            }
            is TransferPhoneInputSideEffect.SelectBank -> {
                // The dialog's callback selects the bank carried by the side effect as a C2C
                // target.
                showBankSelectionDialog(this, sideEffect.arguments) {
                    viewModel.bankSelector.selectBank(sideEffect.bank, TransferType.C2C)
                }
            }
            TransferPhoneInputSideEffect.FocusPhoneInput -> {
                val editText = binding.filterInput.editText
                // Posted so focus is requested after the current UI work, once the view is laid
                // out.
                editText.post { editText.requestFocus() }
            }
            TransferPhoneInputSideEffect.ShowSbpInstruction -> {
                // Inside apply, binding is the bottom sheet's own, so its primary button closes
                // the sheet.
                BottomSheetDialogView(requireContext()).apply {
                    binding.primaryButton.setOnClickListener {
                        close()
                    }
                    setState(
                        BottomSheetDialogView.State(
                            contentView = BottomSheetDialogView.State.Content(
                                title = Text.Resource(R.string.bank_sdk_transfer_sbp_enable_instruction_title),
                                description = Text.Resource(R.string.bank_sdk_transfer_sbp_enable_instruction_description)
                            ),
                            primary = BankButtonView.State.Model(
                                text = Text.Resource(R.string.bank_sdk_transfer_sbp_enable_instruction_button_text)
                            ),
                        )
                    )
                    // Shown over the host activity.
                    show(requireActivity(), null)
                }
            }
            else -> Unit
        }
    }

    private fun requestContactsPermission(byUser: Boolean) {
        // The request waits until the fragment is at least started, so a prompt queued from
        // onViewCreated runs only once the screen is visible.
        lifecycleScope.launchWhenStarted {
            permissionManager.requestAccess(byUser)
        }
    }
}
