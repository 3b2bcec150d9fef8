/*
 * Runs the transfer screen where the user types, pastes or picks a phone number and then picks the
 * receiving bank. The binding is built by hand, and its list adapter, text watcher, toolbar and
 * error buttons feed every user action into the view model, mostly by rewriting its screenState
 * through updateState. The render method pushes each new view state back into the list, input,
 * errors and toolbar. Side effects from the view model become permission requests, snackbars,
 * keyboard focus changes, or a fragment result followed by router exit. The lifecycle hooks set
 * the input placeholder, restart the bank lookup, load contacts and choose whether the keyboard is
 * shown or hidden.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.phone

import adapters.DelegatesAdapter
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBindings
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bank.core.common.domain.entities.MoneyEntity
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.ScreenParams
import com.yandex.bank.core.navigation.screenParams
import com.yandex.bank.core.transfer.utils.InputTextWatcher
import com.yandex.bank.core.transfer.utils.adapter.TransferPhoneItemAnimator
import com.yandex.bank.core.transfer.utils.adapter.loadingAdapterDelegate
import com.yandex.bank.core.transfer.utils.domain.entities.PhoneNumberEntry
import com.yandex.bank.core.utils.dto.common.FailDataException
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.internal.screens.phone.presentation.PhonePlaceholder
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.adapter.TransferListItemData
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.adapter.listContentAdapterDelegate
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.LoadableInput
import com.yandex.bank.widgets.common.SnackBar
import com.yandex.bank.widgets.common.ToolbarView
import contacts.ContactsPermissionManager
import contacts.createContactsPermissionManager
import contextutils.permissionChecker
import kotlinx.coroutines.launch
import com.yandex.bank.core.mvp.SideEffect
import logging.Logger
import com.yandex.bank.core.presentation.BackPressHandler
import listcontent.ListContentDiffCallback
import preferences.PreferencesProvider
import resource.Resource
import results.SelectBankResultHandler
import ru.yandex.mobile.gasstations.R

/**
 * The factory is used only by createViewModel, and preferencesProvider only by the permission
 * manager's initializer.
 */
internal class TransferPhoneInputFragment(
    private val viewModelFactory: TransferPhoneInputViewModel.Factory,
    preferencesProvider: PreferencesProvider,
) : BaseMvvmFragment<TransferPhoneInputBinding, TransferPhoneInputViewState, TransferPhoneInputViewModel>(
    false,
    viewModelClass = TransferPhoneInputViewModel::class.java,
),
    BackPressHandler {

    /**
     * Lazy because requireContext throws before the fragment is attached, so the manager is first
     * built in onCreate.
     */
    val permissionManager: ContactsPermissionManager by lazy {
        createContactsPermissionManager(this, permissionChecker(requireContext()), preferencesProvider.getPreferences())
    }

    /**
     * Created with the fragment, so it outlives each view; the click lambda reads viewModel at
     * click time and dispatches on the type of the item's source.
     */
    private val adapter = DelegatesAdapter<Any>(
        ListContentDiffCallback,
        listContentAdapterDelegate { item, position ->
            val model = viewModel
            when (val data = item.source) {
                is TransferListItemData.BankWithAction -> {
                    // The click is reported before the check, so analytics records it even when no
                    // normalized phone exists and only an error with the state dump is logged.
                    model.analytics.reportBankClick(data.bank.bankId, position)
                    val phone = model.screenState.phoneEntry?.normalized
                    if (phone != null) {
                        model.bankLookup.checkBank(data.bank, phone)
                    } else {
                        Logger.error(
                            "Try to check bank without phone",
                            data = model.screenState.toString(),
                        )
                    }
                }

                is TransferListItemData.PhoneItem -> {
                    // Set before selectPhone so the selection carries its origin: clipboard items
                    // count as COPY_PASTED, while both contact kinds count as PHONEBOOK.
                    model.inputSource = when (data.source) {
                        TransferListItemData.PhoneItem.Source.Clipboard -> PhoneInputSource.COPY_PASTED
                        TransferListItemData.PhoneItem.Source.Contact,
                        TransferListItemData.PhoneItem.Source.RecentContact -> PhoneInputSource.PHONEBOOK
                    }
                    model.selectPhone(data.phone, data.source, position)
                }

                // true marks this request as made by the user, unlike the automatic request in
                // onViewCreated, which passes false.
                TransferListItemData.ContactsPermissionRequest ->
                    model.emitSideEffect(TransferPhoneInputSideEffect.RequestContacts(true))

                else -> Unit
            }
        },
        loadingAdapterDelegate(),
    )

    /**
     * Lazy for the same context reason; one animator is reused across renders and attached only
     * when the state enables it.
     */
    private val itemAnimator by lazy {
        TransferPhoneItemAnimator(requireContext())
    }

    /**
     * Inflates the layout, then looks up the four required children in a fixed order, and builds
     * the binding only when all four are found.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): TransferPhoneInputBinding {
        val view = inflater.inflate(R.layout.bank_sdk_transfer2_phone_input, container, false)
        // Tracks the view being looked up so a missing one can be reported by its id
        var missingId = R.id.transferPhoneInputErrorView
        val errorView = ViewBindings.findChildViewById<ErrorView>(view, R.id.transferPhoneInputErrorView)
        if (errorView != null) {
            missingId = R.id.transferPhoneInputFilter
            val phoneInput = ViewBindings.findChildViewById<LoadableInput>(view, R.id.transferPhoneInputFilter)
            if (phoneInput != null) {
                missingId = R.id.transferPhoneInputRecycler
                val recycler = ViewBindings.findChildViewById<RecyclerView>(view, R.id.transferPhoneInputRecycler)
                if (recycler != null) {
                    missingId = R.id.transferPhoneInputToolbar
                    val toolbar = ViewBindings.findChildViewById<ToolbarView>(view, R.id.transferPhoneInputToolbar)
                    if (toolbar != null) {
                        return TransferPhoneInputBinding(
                            view as ConstraintLayout,
                            errorView,
                            phoneInput,
                            recycler,
                            toolbar,
                        ).also {
                            // A fresh view gets the shared adapter and an empty list, so nothing
                            // from the old view shows before the first render.
                            it.recycler.adapter = adapter
                            adapter.setItems(emptyList())
                            it.phoneInput.apply {
                                // Adds a 100-character limit to whatever filters the widget
                                // already has instead of replacing them, and creates a new array
                                // in the null case.
                                editText.filters = if (editText.filters == null) {
                                    arrayOf<InputFilter>(InputFilter.LengthFilter(100))
                                } else {
                                    editText.filters + InputFilter.LengthFilter(100)
                                }
                            }
                            // Runs on each text change, parses the whole text, and either starts a
                            // lookup for a valid number or resets the lookup state.
                            val inputWatcher = InputTextWatcher(it.phoneInput) { text ->
                                val model = viewModel
                                val phone = text.toString()
                                val entry = PhoneNumberEntry.parse(phone)
                                if (entry != null && entry.isValidPhone) {
                                    // A valid number starts a lookup while no bank list exists or
                                    // when it differs from the parsed number, so later watcher
                                    // calls with the same number don't select it again.
                                    val current = model.screenState.phoneEntry
                                    if (model.screenState.banks == null ||
                                        (current != null && current.normalized != entry.normalized)
                                    ) {
                                        // An empty stored input when a valid number appears means
                                        // the number arrived all at once, so it is marked as
                                        // pasted.
                                        if (model.screenState.phoneInput.isEmpty()) {
                                            model.inputSource = PhoneInputSource.COPY_PASTED
                                        }
                                        // Source and position stay null because the number came
                                        // from the field, not from a list item.
                                        model.selectPhone(entry, null, null)
                                    }
                                } else {
                                    // Partial or invalid text drops the bank list, keeps the raw
                                    // text, marks the input as manual, and cancels the search job
                                    // so a lookup for an earlier number stops.
                                    model.updateState(model.screenState.copy(banks = null, phoneInput = phone))
                                    model.inputSource = PhoneInputSource.MANUALLY
                                    model.searchJob?.cancel(null)
                                    model.searchJob = null
                                    model.updateState(model.screenState.copy(phoneEntry = null))
                                }
                            }
                            it.phoneInput.editText.addTextChangedListener(inputWatcher)
                            it.toolbar.setOnCloseButtonClickListener {
                                viewModel.emitSideEffect(TransferPhoneInputSideEffect.Close)
                            }
                            it.errors.setPrimaryButtonOnClickListener {
                                // Retry reloads banks for the raw text currently stored in
                                // phoneInput.
                                viewModel.loadBanks(viewModel.screenState.phoneInput)
                            }
                            it.errors.setSecondaryButtonClickListener {
                                val model = viewModel
                                // Acts only when banks is an Error whose throwable is a
                                // FailDataException that yields a deeplink; in every other case
                                // the click does nothing.
                                val error = (model.screenState.banks as? Resource.Error)?.throwable as? FailDataException
                                error?.deeplink()?.let { deeplink ->
                                    model.deeplinkHandler.resolve(deeplink)
                                }
                            }
                            it.phoneInput.setOnClearIconClickListener {
                                // Clearing the field also resets the statuses of the banks checked
                                // so far.
                                viewModel.bankLookup.resetBankStatuses()
                            }
                        }
                    }
                }
            }
        }
        // Example: if the error view and input are found but the recycler is null, missingId still
        // holds transferPhoneInputRecycler, and the message names that resource.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: ".plus(resourceName))
    }

    override fun consumeSideEffect(sideEffect: SideEffect) {
        // Side effects of other types are ignored.
        if (sideEffect !is TransferPhoneInputSideEffect) {
            return
        }
        when (sideEffect) {
            is TransferPhoneInputSideEffect.RequestContacts ->
                lifecycleScope.launchWhenStarted {
                    requestContactsPermission(sideEffect.byUser)
                }

            is TransferPhoneInputSideEffect.ShowError -> SnackBar.show(
                requireActivity(),
                sideEffect.title?.let { Text.from(it) } ?: Text.Resource(R.string.bank_sdk_transfer_default_error),
                sideEffect.subtitle?.let { Text.from(it) } ?: Text.Empty.EMPTY,
            )

            TransferPhoneInputSideEffect.RequestFocus -> {
                val editText = binding.phoneInput.editText
                // Posted so focus and the keyboard request run on the UI thread after the work
                // already queued; the service lookup may return null, which skips the call.
                editText.post {
                    editText.requestFocus()
                    editText.context.getSystemService(InputMethodManager::class.java)
                        ?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
                }
            }

            is TransferPhoneInputSideEffect.BankSelected -> {
                // A chosen bank ends the screen through emitResult, carrying the entity and its
                // source.
                emitResult(
                    TransferPhoneSelectionResult.Success(
                        sideEffect.entity,
                        sideEffect.source,
                    )
                )
            }

            TransferPhoneInputSideEffect.ClearFocus -> {
                val editText = binding.phoneInput.editText
                // Hides the keyboard for the input's window, and is posted like the focus request.
                editText.post {
                    editText.context.getSystemService(InputMethodManager::class.java)
                        ?.hideSoftInputFromWindow(editText.windowToken, 0)
                }
            }

            TransferPhoneInputSideEffect.Close -> {
                emitResult(
                    TransferPhoneSelectionResult.Close
                )
            }
        }
    }

    override fun render(state: TransferPhoneInputViewState) {
        // takeIf gives null when the state disables animation, which turns item animations off for
        // this render.
        binding.recycler.itemAnimator = itemAnimator.takeIf { state.itemAnimatorEnable }
        try {
            // The callback scrolls to the top once the new items are applied; an
            // IllegalArgumentException from this step is logged with the items instead of crashing
            // the screen.
            adapter.setItems(state.items) {
                binding.recycler.scrollToPosition(0)
            }
        } catch (e: IllegalArgumentException) {
            Logger.error(
                "Suggested banks scrolling to top IllegalArgumentException",
                data = state.items.toString(),
            )
        }
        binding.phoneInput.render(true) {
            // The lambda copies the input's current state, so only text, enabled flag, hint and
            // title are replaced.
            copy(
                text = state.phoneInput,
                isEnabled = state.isPhoneInputEnabled,
                hint = state.phoneInputHint,
                title = state.phoneInputTitle,
            )
        }
        // Focus is requested again on every render while the state keeps this flag set.
        if (state.tryToWaitForSoftInputManager) {
            binding.phoneInput.editText.requestFocus()
        }
        binding.errors.render(state.errors)

        binding.toolbar.render(state.toolbarState)
    }

    override fun onBackPressed(): Boolean {
        // Back first clears a shown bank list and the typed text, returning to plain entry; only
        // with no bank list does it close the screen.
        viewModel.run {
            if (screenState.banks != null) {
                updateState(screenState.copy(banks = null, phoneInput = ""))
            } else {
                emitSideEffect(TransferPhoneInputSideEffect.Close)
            }
        }
        // Always true, so the back press is never passed on.
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The placeholder offers contacts only when the contacts permission is already granted.
        val permissionGranted = permissionManager.isPermissionGranted()
        viewModel.updateState(
            viewModel.screenState.copy(
                phonePlaceholder = if (permissionGranted) {
                    PhonePlaceholder.PHONE_OR_CONTACT
                } else {
                    PhonePlaceholder.PHONE_ONLY
                }
            )
        )
        // takeIf passes null when permission is already granted, so the view model becomes the
        // callback only while permission is missing.
        permissionManager.setCallback(viewModel.takeIf { !permissionManager.isPermissionGranted() })
        // Bank choices made on a following screen arrive under this key and go to the view model,
        // tied to this fragment's lifecycle.
        parentFragmentManager.setFragmentResultListener(
            "SELECT_BANK_RESULT_KEY",
            this,
            SelectBankResultHandler(viewModel::onBankSelected, viewModel::onClose),
        )
    }

    override fun onResume() {
        super.onResume()
        // Posted so the view model is told only after the work already queued on the view's thread
        // has run.
        requireView().post {
            viewModel.onWaitingForSoftInputManager()
        }
        val model = viewModel
        // Contacts load only with permission granted and no successful load yet; launched in
        // viewModelScope, so the load does not stop with this fragment's view.
        if (permissionManager.isPermissionGranted() && model.screenState.contacts !is Resource.Success) {
            model.viewModelScope.launch {
                model.loadContacts()
            }
        }
        viewModel.emitSideEffect(
            if (viewModel.screenState.banks is Resource.Error || viewModel.selectionDone) {
                TransferPhoneInputSideEffect.ClearFocus
            } else {
                TransferPhoneInputSideEffect.RequestFocus
            }
        )
    }

    // The adapter outlives the view, so the list is detached from it before the view goes away.
    override fun onDestroyView() {
        // Detaching keeps the long-lived adapter from holding on to the destroyed RecyclerView.
        binding.recycler.adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val model = viewModel
        val permissionGranted = permissionManager.isPermissionGranted()
        // Any saved state counts here, so the automatic permission prompt appears only on a first
        // creation.
        val orientationChanged = savedInstanceState != null
        // A stored entry means a number was chosen before, so its bank list is loaded again for
        // the new view.
        model.screenState.phoneEntry?.let { entry ->
            model.loadBanks(entry.normalized)
        }
        if (!orientationChanged && !permissionGranted && !model.permissionRequested) {
            // If the preferences record an earlier refusal, the view model handles it as
            // disallowed instead of prompting again.
            if (model.preferences.getBoolean("phone_permission_was_disallowed", false)) {
                model.onPermissionDisallowed()
            } else {
                model.emitSideEffect(TransferPhoneInputSideEffect.RequestContacts(false))
            }
        }
    }

    fun emitResult(result: TransferPhoneSelectionResult) {
        // The result is set before exit, and selectionDone makes onResume hide the keyboard
        // instead of requesting focus.
        parentFragmentManager.setFragmentResult("SELECT_RECEIVER_BANK_RESULT_KEY", result.toBundle())
        viewModel.selectionDone = true
        viewModel.router.exit()
    }

    private suspend fun requestContactsPermission(byUser: Boolean) {
        permissionManager.requestAccess(byUser)
    }

    /**
     * The view model is built from this screen's params, which are the Arguments below.
     */
    override fun createViewModel(): TransferPhoneInputViewModel = viewModelFactory.create(screenParams())

    internal data class Arguments(
        val agreementId: String?,
        val money: MoneyEntity?,
        val comment: String?,
        val phone: String?,
    ) : ScreenParams {

        // Fields are written as agreementId, money, comment, phone, and createFromParcel must read
        // them back in exactly this order.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(agreementId)
            parcel.writeParcelable(money, flags)
            parcel.writeString(comment)
            parcel.writeString(phone)
        }

        override fun describeContents(): Int {
            // 0 means the parcel holds no file descriptors.
            return 0
        }

        // Naming the companion CREATOR gives Arguments the static CREATOR field that Parcelable
        // needs.
        companion object CREATOR : Parcelable.Creator<Arguments> {
            override fun createFromParcel(parcel: Parcel) = Arguments(
                parcel.readString(),
                parcel.readParcelable(Arguments::class.java.classLoader),
                parcel.readString(),
                parcel.readString(),
            )

            override fun newArray(size: Int): Array<Arguments?> {
                // Returns an array of the given size filled with nulls.
                return arrayOfNulls(size)
            }
        }
    }
}
