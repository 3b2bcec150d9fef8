/*
 * Shows a transfer-by-requisites form as a RecyclerView of delegate items and writes user actions
 * straight into the view model's state. Each adapter callback reads model.state, validates or
 * copies the affected field, cancels the view-model jobs that field touches, and stores a new
 * state through updateState; the text callback then starts processInput. render pushes the
 * resulting tabs and items back into the views. handleSideEffect turns view-model side effects
 * into scrolling, snackbars, keyboard hiding or a fragment result. The adapter, toolbar close
 * action and tab listener are attached only inside createBinding, and onDestroyView detaches the
 * adapter again.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation

import adapters.DelegatesAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import animation.RequisiteItemAnimator
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.requireScreenParams
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.version2.internal.screens.requisites.domain.entities.RequisiteLegalFormFieldEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.requisites.domain.entities.RequisitePersonFormFieldEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation.TransferRequisiteViewModel.ViewModelSideEffect
import com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation.adapter.itemDiffCallback
import com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation.adapter.requisiteButtonAdapterDelegate as requisiteButtonDelegate
import com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation.adapter.requisiteRadioButtonAdapterDelegate as requisiteCheckboxDelegate
import com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation.adapter.requisiteFieldAdapterDelegate as requisiteFieldDelegate
import com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation.adapter.requisiteTitleDelegate
import com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation.adapter.requisiteChipsAdapterDelegate as requisiteVatDelegate
import com.yandex.bank.widgets.common.SnackBar
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.tabview.TabView
import databinding.BankSdkTransferRequisiteBinding
import com.yandex.bank.core.mvp.SideEffect as BaseSideEffect
import model.RequisiteItem
import form.RequisiteForm
import form.RequisiteFormField
import com.yandex.bank.core.presentation.BackPressHandler
import formatting.FieldHelperTexts
import kotlinx.coroutines.launch
import listeners.RequisiteActionsListener
import logging.Logger
import paymentmethods.AccountPaymentMethodEntity
import paymentmethods.AdditionalButtonEntity
import paymentmethods.PaymentMethodEntity
import payments.PaymentMethodsListener
import ru.yandex.mobile.gasstations.R
import state.BankSearchState
import state.TransferRequisiteViewState
import softkeyboard.hideKeyboard
import transitions.SideEffectHandler
import validation.RequisiteFieldValidator

/**
 * The view model comes from the injected factory in createViewModel. Every lambda below reads
 * viewModel when it is invoked rather than capturing it, so it acts on whatever instance the base
 * fragment holds at that moment.
 */
internal class TransferRequisiteFragment(
    private val factory: TransferRequisiteViewModel.Factory,
) : BaseMvvmFragment<BankSdkTransferRequisiteBinding, TransferRequisiteViewState, TransferRequisiteViewModel>(
    viewModelClass = TransferRequisiteViewModel::class.java
),
    RequisiteActionsListener,
    PaymentMethodsListener,
    SideEffectHandler,
    BackPressHandler {

    /**
     * The adapter is a fragment field, so it is built once per fragment instance and outlives each
     * view hierarchy. Each delegate gets a callback that mutates view-model state directly; none
     * of them goes through a dedicated view-model method for the update itself.
     */
    private val requisiteAdapter = DelegatesAdapter<RequisiteItem>(
        itemDiffCallback,
        requisiteTitleDelegate,
        requisiteFieldDelegate(
            { field: RequisiteFormField, input: String ->
                val model = viewModel
                // When the current form holds no state for this field, the whole callback does
                // nothing, and processInput is not launched either.
                val fieldState = model.state.form.findField(field)
                if (fieldState != null) {
                    // Both form kinds have their own ACCOUNT_NUMBER entry, so both are checked and
                    // the validator gets the same final argument for either.
                    val isAccountNumber = field == RequisitePersonFormFieldEntity.ACCOUNT_NUMBER ||
                        field == RequisiteLegalFormFieldEntity.ACCOUNT_NUMBER
                    // Text changes are checked against inputValidators, while the focus callback
                    // below uses focusLostValidators, so a rule can be applied while typing or
                    // only once the user leaves the field.
                    val validation = model.fieldValidator.validate(
                        fieldState.formField,
                        input,
                        fieldState.inputValidators,
                        true,
                        isAccountNumber
                    )
                    val isInvalid = validation is RequisiteFieldValidator.Result.Invalid
                    val errorText: Text? = when (validation) {
                        is RequisiteFieldValidator.Result.Invalid -> validation.errorText
                        RequisiteFieldValidator.Result.Valid -> null
                    }
                    // Only an invalid result is reported through onFieldError; valid input reports
                    // nothing.
                    if (isInvalid) {
                        model.onFieldError(field, errorText)
                    }
                    // Each keystroke resets the helper text to the field's default and overwrites
                    // value, error flag and error text with this validation's outcome.
                    val updatedField = fieldState.copy(
                        value = input,
                        hasError = isInvalid,
                        errorText = errorText,
                        helperText = FieldHelperTexts.defaultHelperText(field, null)
                    )
                    // newState holds the updated field; the branches below decide which pending
                    // jobs to cancel and which extra flags to set before storing it.
                    var newState = model.state.withField(updatedField)
                    when (field) {
                        RequisiteLegalFormFieldEntity.ACCOUNT_NUMBER,
                        RequisitePersonFormFieldEntity.ACCOUNT_NUMBER -> {
                            // Cancelling accountJob and validationJob stops work started for the
                            // earlier account number before the new state is stored. isLoading is
                            // cleared and hasChanges is set.
                            model.accountJob?.cancel()
                            model.validationJob?.cancel()
                            newState = newState.copy(isLoading = false, hasChanges = true)
                            model.updateState(newState)
                        }

                        RequisiteLegalFormFieldEntity.BIC,
                        RequisitePersonFormFieldEntity.BIC -> {
                            // A BIC change cancels the previous inputChangedJob and any form
                            // validation, and marks the bank lookup as Loading until processInput
                            // runs again.
                            model.inputChangedJob?.cancel()
                            model.validationJob?.cancel()
                            newState = newState.copy(
                                isLoading = false,
                                bankState = BankSearchState.Loading,
                                hasChanges = true
                            )
                            model.updateState(newState)
                        }

                        // These fields need no job cancellation; the updated field is stored as
                        // is.
                        RequisiteLegalFormFieldEntity.INN,
                        RequisiteLegalFormFieldEntity.BENEFICIARY_NAME,
                        RequisiteLegalFormFieldEntity.PAYMENT_PURPOSE,
                        RequisiteLegalFormFieldEntity.VAT,
                        RequisitePersonFormFieldEntity.FIRST_NAME,
                        RequisitePersonFormFieldEntity.LAST_NAME,
                        RequisitePersonFormFieldEntity.PAYMENT_PURPOSE -> model.updateState(newState)

                        // This branch rebuilds from model.state rather than newState, so middle
                        // name and the no-middle-name box are updated together. Example: an empty
                        // value with the box checked gives hasError false, errorText null, and the
                        // box stays checked. Typing "A" makes keepNoMiddleName false, unchecks the
                        // box and keeps the validator's error, if any. If the form is not a Person
                        // form, nothing is stored.
                        RequisitePersonFormFieldEntity.MIDDLE_NAME -> {
                            val personForm = model.state.form as? RequisiteForm.Person
                            if (personForm != null) {
                                // An empty middle name is valid while "no middle name" is checked
                                val keepNoMiddleName =
                                    updatedField.value.isEmpty() && personForm.noMiddleName.isChecked
                                val hasError = if (!keepNoMiddleName) updatedField.hasError else false
                                val middleNameError = if (keepNoMiddleName) null else updatedField.errorText
                                model.updateState(
                                    model.state.copy(
                                        form = personForm.copy(
                                            middleName = updatedField.copy(
                                                hasError = hasError,
                                                errorText = middleNameError
                                            ),
                                            noMiddleName = personForm.noMiddleName.copy(isChecked = keepNoMiddleName)
                                        )
                                    )
                                )
                            }
                        }

                        else -> throw NoWhenBranchMatchedException()
                    }
                    // Every accepted input, for any field, assigns a new processInput coroutine in
                    // the view model's scope to inputChangedJob; only the BIC branch cancels the
                    // previous one first.
                    model.inputChangedJob = model.viewModelScope.launch {
                        model.processInput()
                    }
                }
            },
            { field: RequisiteFormField, hasFocus: Boolean ->
                val model = viewModel
                // Focus changes are ignored while a submission is in progress, so no validation or
                // scrolling happens then.
                if (!model.isSubmitting) {
                    val fieldState = model.state.form.findField(field)
                    if (fieldState != null) {
                        val isAccountNumber = field == RequisitePersonFormFieldEntity.ACCOUNT_NUMBER ||
                            field == RequisiteLegalFormFieldEntity.ACCOUNT_NUMBER
                        // Gaining focus only scrolls the list to the field's position and marks it
                        // focused; no validation runs.
                        val updatedField = if (hasFocus) {
                            model.sendSideEffect(ViewModelSideEffect.ScrollToBank(fieldState.position))
                            fieldState.copy(isFocused = true)
                        } else if (fieldState.hasError) {
                            fieldState.copy(isFocused = false)
                        } else {
                            // Validates the field once it loses focus
                            val validation = model.fieldValidator.validate(
                                fieldState.formField,
                                fieldState.value,
                                fieldState.focusLostValidators,
                                true,
                                isAccountNumber
                            )
                            // The outcome replaces the error flag and text, while the current
                            // helper text is carried over unchanged.
                            val isInvalid = validation is RequisiteFieldValidator.Result.Invalid
                            val errorText: Text? = when (validation) {
                                is RequisiteFieldValidator.Result.Invalid -> validation.errorText
                                RequisiteFieldValidator.Result.Valid -> null
                            }
                            fieldState.copy(
                                hasError = isInvalid,
                                errorText = errorText,
                                helperText = fieldState.helperText,
                                isFocused = false
                            )
                        }
                        // withField swaps this one field into the current form; all other fields
                        // keep their state.
                        model.updateState(model.state.withField(updatedField))
                    }
                }
            }
        ),
        requisiteCheckboxDelegate { isChecked: Boolean ->
            val model = viewModel
            // Only a Person form has this checkbox. Checking or unchecking it both empty the
            // middle name and clear its error, so a value typed earlier is lost either way.
            val personForm = model.state.form as? RequisiteForm.Person
            if (personForm != null) {
                model.updateState(
                    model.state.copy(
                        form = personForm.copy(
                            middleName = personForm.middleName.copy(
                                value = "",
                                hasError = false,
                                errorText = null
                            ),
                            noMiddleName = personForm.noMiddleName.copy(isChecked = isChecked)
                        )
                    )
                )
            }
        },
        requisiteVatDelegate { isChecked: Boolean ->
            val model = viewModel
            // Only a Legal form has the VAT chips; a selection change also clears any VAT error.
            val legalForm = model.state.form as? RequisiteForm.Legal
            if (legalForm != null) {
                model.updateState(
                    model.state.copy(
                        form = legalForm.copy(vat = legalForm.vat.copy(isSelected = isChecked, hasError = false))
                    )
                )
            }
        },
        requisiteButtonDelegate {
            val model = viewModel
            // The analytics event is sent before validation starts, so it is recorded on every
            // press, whatever the form's state.
            model.analytics.appAnalyticsReporter.reporter.reportEvent("transfer.by_details.enter.initiated", null)
            model.sendSideEffect(ViewModelSideEffect.HideKeyboard)
            // The job is kept in validationJob so that editing the account number or BIC, or
            // switching tabs, can cancel a validation still running.
            model.validationJob = model.viewModelScope.launch {
                model.validateForm()
            }
        }
    )

    /**
     * requireScreenParams supplies the arguments this screen was opened with to the factory.
     */
    override fun createViewModel(): TransferRequisiteViewModel =
        factory.create(requireScreenParams())

    override fun onDestroyView() {
        // The adapter survives view destruction as a fragment field, so it is detached from the
        // RecyclerView before the base class tears the view down.
        binding.requisiteForm.adapter = null
        super.onDestroyView()
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): BankSdkTransferRequisiteBinding {
        // Views are looked up by hand. missingId always holds the ID currently being searched, so
        // the exception names the first view that is absent. Example: if requisiteForm is found
        // but the tab view is not, missingId is requisiteTabView.
        val view = inflater.inflate(R.layout.bank_sdk_transfer_requisite, container, false)
        var missingId = R.id.requisiteForm
        val requisiteForm = ViewBindings.findChildViewById<RecyclerView>(view, R.id.requisiteForm)
        if (requisiteForm != null) {
            missingId = R.id.requisiteTabView
            val requisiteTabView = ViewBindings.findChildViewById<TabView>(view, R.id.requisiteTabView)
            if (requisiteTabView != null) {
                missingId = R.id.requisiteToolbar
                val requisiteToolbar = ViewBindings.findChildViewById<ToolbarView>(view, R.id.requisiteToolbar)
                if (requisiteToolbar != null) {
                    val binding = BankSdkTransferRequisiteBinding(
                        view as ConstraintLayout,
                        requisiteForm,
                        requisiteTabView,
                        requisiteToolbar
                    )
                    // The form list is wired only after all three views are found: adapter, fixed
                    // size and the custom item animator.
                    requisiteForm.adapter = requisiteAdapter
                    requisiteForm.setHasFixedSize(true)
                    requisiteForm.itemAnimator = RequisiteItemAnimator(requireContext())
                    // The toolbar close button uses the same Close side effect as the back press.
                    requisiteToolbar.setOnCloseButtonClickListener {
                        viewModel.sendSideEffect(ViewModelSideEffect.Close)
                    }
                    // tab.index is used directly as an index into accountTypes, so tab order must
                    // match that list, or get throws. The listener hides the keyboard, reports the
                    // chosen account type and cancels form validation. It then copies account
                    // number, BIC and payment purpose from the current form into the selected one,
                    // re-validating each with validateField, while the selected form's other
                    // fields keep their stored values. The new state is stored with the updated
                    // accountTypes, and the list scrolls to the top.
                    requisiteTabView.onTabSelectedListener = { tab ->
                        val model = viewModel
                        val position = tab.index
                        val currentForm = model.state.form
                        val selectedForm = model.state.accountTypes[position]
                        model.sendSideEffect(ViewModelSideEffect.HideKeyboard)
                        val appAnalyticsReporter = model.analytics.appAnalyticsReporter
                        val accountType = when (selectedForm) {
                            is RequisiteForm.Legal ->
                                AppAnalyticsReporter.TransferByDetailsTypeSwitchClickAccountType.BUSINESS
                            is RequisiteForm.Person ->
                                AppAnalyticsReporter.TransferByDetailsTypeSwitchClickAccountType.PERSONAL
                        }
                        val params = LinkedHashMap<String, Any>(1)
                        params["account_type"] = accountType.originalValue
                        appAnalyticsReporter.reporter.reportEvent("transfer.by_details.type_switch.click", params)
                        model.validationJob?.cancel()
                        val previousState = model.state
                        val state = model.state
                        // Drops the focus from every field of the form being left
                        val accountTypes = state.accountTypes.map { accountForm ->
                            if (accountForm::class == state.form::class) {
                                // The stored entry matching the current form's class is replaced
                                // by the current form itself with every field unfocused. This
                                // keeps its typed values for when the user switches back.
                                when (val form = state.form) {
                                    is RequisiteForm.Legal -> form.copy(
                                        accountNumber = form.accountNumber.copy(isFocused = false),
                                        bic = form.bic.copy(isFocused = false),
                                        inn = form.inn.copy(isFocused = false),
                                        beneficiaryName = form.beneficiaryName.copy(isFocused = false),
                                        paymentPurpose = form.paymentPurpose.copy(isFocused = false)
                                    )
                                    is RequisiteForm.Person -> form.copy(
                                        accountNumber = form.accountNumber.copy(isFocused = false),
                                        bic = form.bic.copy(isFocused = false),
                                        firstName = form.firstName.copy(isFocused = false),
                                        lastName = form.lastName.copy(isFocused = false),
                                        middleName = form.middleName.copy(isFocused = false),
                                        paymentPurpose = form.paymentPurpose.copy(isFocused = false)
                                    )
                                }
                            } else {
                                // Entries of the other form kinds stay exactly as stored.
                                accountForm
                            }
                        }
                        // Carries the values shared by both forms over to the selected one
                        val newForm = when (selectedForm) {
                            is RequisiteForm.Legal -> selectedForm.copy(
                                accountNumber = model.validateField(
                                    selectedForm.accountNumber.copy(value = currentForm.accountNumber.value)
                                ),
                                bic = model.validateField(
                                    selectedForm.bic.copy(value = currentForm.bic.value)
                                ),
                                paymentPurpose = model.validateField(
                                    selectedForm.paymentPurpose.copy(value = currentForm.paymentPurpose.value)
                                )
                            )
                            is RequisiteForm.Person -> selectedForm.copy(
                                accountNumber = model.validateField(
                                    selectedForm.accountNumber.copy(value = currentForm.accountNumber.value)
                                ),
                                bic = model.validateField(
                                    selectedForm.bic.copy(value = currentForm.bic.value)
                                ),
                                paymentPurpose = model.validateField(
                                    selectedForm.paymentPurpose.copy(value = currentForm.paymentPurpose.value)
                                )
                            )
                        }
                        model.updateState(
                            previousState.copy(
                                isLoading = false,
                                hasChanges = true,
                                accountTypes = accountTypes,
                                form = newForm
                            )
                        )
                        model.sendSideEffect(ViewModelSideEffect.ScrollToBank(0))
                    }
                    // A binding is returned only when all three child views exist; any other path
                    // ends in the exception below.
                    return binding
                }
            }
        }
        // The resource name of the missing ID goes into the message so the layout mismatch is
        // identifiable.
        throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(missingId)))
    }

    override fun render(viewState: TransferRequisiteViewState) {
        val binding = binding
        // The tab view is hidden when the state has no tabs; its contents are updated only when
        // tabs are present.
        binding.requisiteTabView.visibility = if (viewState.tabs != null) View.VISIBLE else View.GONE
        val tabs = viewState.tabs
        if (tabs != null) {
            binding.requisiteTabView.updateState { tabs }
        }

        // Every render hands the adapter the full item list from the view state.
        requisiteAdapter.items = viewState.items
    }

    override fun handleSideEffect(sideEffect: BaseSideEffect) {
        // Side effects of any other type are ignored here.
        val viewModelEffect = sideEffect as? ViewModelSideEffect ?: return
        when (viewModelEffect) {
            is ViewModelSideEffect.Success -> {
                // A successful result leaves the screen through the same path as Close, but
                // carries the view model's result.
                finishWithResult(TransferRequisiteResult.Success(viewModelEffect.result))
            }
            is ViewModelSideEffect.ScrollToBank -> {
                val position = viewModelEffect.position
                // Posting defers the scroll until the RecyclerView processes its message queue,
                // after this call returns.
                try {
                    binding.requisiteForm.run {
                        post {
                            smoothScrollToPosition(position)
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    // The requested position is logged as data so the failing scroll target can be
                    // identified.
                    Logger.error(
                        message = "[transfer2] IllegalArgumentException on banks scrolling",
                        data = position
                    )
                }
            }
            is ViewModelSideEffect.ShowSnackBar -> {
                // The snackbar is attached to the hosting activity, not to this fragment's view.
                SnackBar.show(
                    requireActivity(),
                    viewModelEffect.message,
                    viewModelEffect.actionText
                )
            }
            ViewModelSideEffect.HideKeyboard -> {
                // Clearing focus on the list after hiding the keyboard leaves no form field
                // focused.
                binding.root.hideKeyboard()
                binding.requisiteForm.clearFocus()
            }
            // Close delivers a result too, so the caller receives a Close result instead of no
            // result.
            ViewModelSideEffect.Close -> finishWithResult(TransferRequisiteResult.Close)
        }
    }

    override fun onBackPressed(): Boolean {
        // Back presses are always consumed and turned into the same Close flow as the toolbar
        // button.
        viewModel.sendSideEffect(ViewModelSideEffect.Close)
        return true
    }

    fun finishWithResult(result: TransferRequisiteResult) {
        // The result is published under this key in the parent fragment manager before the router
        // leaves the screen, so a listener there can read it.
        parentFragmentManager.setFragmentResult("REQUISITE_TRANSFER_KEY", result.toBundle())
        viewModel.router.exit()
    }

    /**
     * None of the payment-method callbacks has any effect on this screen; each body is empty.
     */
    override fun onAddCardClick() {}

    override fun onPaymentMethodSelected(paymentMethodEntity: PaymentMethodEntity) {}

    override fun onPaymentMethodsClosed() {}

    override fun onAdditionalButtonClick(additionalButtonEntity: AdditionalButtonEntity) {}

    override fun onRetryClick() {}

    override fun onPaymentMethodsShown() {}

    override fun onAccountPaymentMethodSelected(accountPaymentMethodEntity: AccountPaymentMethodEntity) {}

}
