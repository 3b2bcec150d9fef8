/*
 * Runs the transfer-by-requisites screen. initialState builds one RequisiteForm for each receiver
 * type that carries validation in the params, prefilled from any earlier result, and toViewState
 * turns the state into an optional tab bar, field items and a continue button. While the user
 * types, processInput looks up the bank for a nine-digit BIC. On send, validateForm checks every
 * field, requires a found bank, has the repository check the account, and then emits Success or
 * shows the server's reasons. All changes go through setState, and outside callers reach it
 * through updateState and the state extension.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.navigation.ScreenParams
import com.yandex.bank.core.utils.outcome.Outcome
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.version2.internal.data.Transfer2Repository
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.RequisiteFieldValidatorEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.RequisitesLegalTransferPayloadEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.RequisitesPersonTransferPayloadEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.requisites.domain.entities.RequisiteLegalFormFieldEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.requisites.domain.entities.RequisitePersonFormFieldEntity
import com.yandex.bank.sdk.di.SdkComponent
import com.yandex.bank.widgets.common.tabview.TabView
import com.yandex.bank.core.mvp.SideEffect
import com.yandex.bank.core.mvp.StateMapper
import form.RequisiteFieldState
import form.RequisiteForm
import form.RequisiteFormField
import formatting.FieldHelperTexts
import kotlinx.coroutines.Job
import kotlinx.parcelize.Parcelize
import model.RequisiteButtonItem
import model.RequisiteChipsItem
import model.RequisiteFieldItem
import model.RequisiteItem
import model.RequisiteRadioButtonItem
import model.RequisiteTitleItem
import navigation.Router
import requisiteresult.RequisiteResultListener
import ru.yandex.mobile.gasstations.R
import state.BankSearchState
import state.TransferRequisiteViewState
import validation.RequisiteFieldValidator

/** What the requisites screen was opened with: the server's rules for each receiver type it offers, and the receiver to edit. */
@Parcelize
internal data class TransferRequisiteScreenParams(
    val person: RequisitesPersonTransferPayloadEntity?,
    val legal: RequisitesLegalTransferPayloadEntity?,
    val filled: TransferRequisiteResultEntity?,
) : ScreenParams

/** How the requisites screen ended: with the receiver, or left. */
internal sealed interface TransferRequisiteResult {
    data class Success(val result: TransferRequisiteResultEntity) : TransferRequisiteResult
    object Close : TransferRequisiteResult

    /**
     * For Success, the result goes under RequisiteResultListener.RESULT. For Close, the same key
     * is written with a null value, so the listener finds the key in both cases.
     */
    fun toBundle(): Bundle = bundleOf(RequisiteResultListener.RESULT to (this as? Success)?.result as Parcelable?)
}

/** The requisites form of each receiver type offered ([accountTypes]), the one shown ([form]), and its typed BIC's bank. */
internal data class TransferRequisiteState(
    val accountTypes: List<RequisiteForm>,
    val form: RequisiteForm,
    val bankState: BankSearchState = BankSearchState.Empty,
    val isLoading: Boolean = false,
    val hasChanges: Boolean = false,
) {
    /** This state with [field] in place of the shown form's field of its kind. */
    fun withField(field: RequisiteFieldState): TransferRequisiteState {
        // Returns the replacement when it is for the same form field, and otherwise returns the
        // field unchanged. Because it is applied to every text field of the shown form, only the
        // matching field changes. The Vat and NoMiddleName parts, and the form that isn't shown,
        // are left as they were.
        fun RequisiteFieldState.or() = if (formField == field.formField) field else this
        return copy(
            form = when (form) {
                is RequisiteForm.Person -> form.copy(
                    accountNumber = form.accountNumber.or(), bic = form.bic.or(), lastName = form.lastName.or(),
                    firstName = form.firstName.or(), middleName = form.middleName.or(), paymentPurpose = form.paymentPurpose.or()
                )
                is RequisiteForm.Legal -> form.copy(
                    accountNumber = form.accountNumber.or(), bic = form.bic.or(), inn = form.inn.or(),
                    beneficiaryName = form.beneficiaryName.or(), paymentPurpose = form.paymentPurpose.or()
                )
            }
        )
    }
}

/**
 * The transfer-by-requisites form: the fields of a person's or an organisation's account with the server's patterns for
 * each, the bank its typed BIC names, and the server's check of the account before the receiver goes back to the transfer
 * form. The screen's list callbacks edit [state] and the jobs below themselves.
 */
internal class TransferRequisiteViewModel(
    params: TransferRequisiteScreenParams,
    private val repository: Transfer2Repository,
    val router: Router,
    val analytics: Analytics,
    val fieldValidator: RequisiteFieldValidator,
) : BaseViewModel<TransferRequisiteViewState, TransferRequisiteState>({ initialState(params) }, StateMapper { it.toViewState() }) {

    fun interface Factory {
        fun create(params: TransferRequisiteScreenParams): TransferRequisiteViewModel
    }

    class Analytics(val appAnalyticsReporter: SdkComponent.Analytics)

    // Of these effects, this class's own methods emit only Success and ShowSnackBar. The others
    // can be sent through sendSideEffect.
    sealed interface ViewModelSideEffect : SideEffect {
        data class Success(val result: TransferRequisiteResultEntity) : ViewModelSideEffect
        data class ScrollToBank(val position: Int) : ViewModelSideEffect
        data class ShowSnackBar(val message: Text, val actionText: Text) : ViewModelSideEffect
        object HideKeyboard : ViewModelSideEffect
        object Close : ViewModelSideEffect
    }

    /** The server's check of the typed account. */
    var accountJob: Job? = null

    /** The check of the whole form the send button started. */
    var validationJob: Job? = null

    /** The handling of the last typed input (the BIC's bank look-up). */
    var inputChangedJob: Job? = null

    /** Whether the form is being sent. */
    var isSubmitting = false
        // Set only inside validateForm, around the repository's account check.
        private set

    // The BIC that processInput last handled, so it can skip a repeat request for the same value.
    // It is cleared after a failed request so that the next call retries.
    private var lookedUpBic: String? = null

    // Exposes setState and emitSideEffect to code outside the view model, such as the screen's
    // list callbacks.
    fun updateState(newState: TransferRequisiteState) = setState(newState)

    fun sendSideEffect(effect: ViewModelSideEffect) = emitSideEffect(effect)

    // Sends the field and the error text to analytics as strings. The error entry is null when
    // there is no text.
    fun onFieldError(field: RequisiteFormField, errorText: Text?) =
        analytics.appAnalyticsReporter.reporter.reportEvent("transfer.by_details.field.error", mapOf("field" to field.toString(), "error" to errorText?.toString()))

    /** [field] checked against its patterns for a field that was left. */
    fun validateField(field: RequisiteFieldState): RequisiteFieldState {
        // Makes the same call as sendable, except that the fourth argument is true here and false
        // there.
        val result = fieldValidator.validate(field.formField, field.value, field.focusLostValidators, true, field.formField.isAccountNumber)
        // hasError and errorText both come from the same Invalid result. Any other result clears
        // both.
        return field.copy(hasError = result is RequisiteFieldValidator.Result.Invalid, errorText = (result as? RequisiteFieldValidator.Result.Invalid)?.errorText)
    }

    /** Looks up the bank of a BIC typed in full; the server's reason why it names none shows under the BIC. */
    suspend fun processInput() {
        // The BIC is trimmed before it is compared or matched, so spaces around it neither start a
        // new look-up nor fail the pattern.
        val bic = getState().form.bic.value.trim()
        // Returns early when this BIC was already handled, unless a Loading bank state is showing.
        if (bic == lookedUpBic && getState().bankState != BankSearchState.Loading) return
        lookedUpBic = bic
        // Any value that isn't exactly nine digits, eight digits for example, clears the bank and
        // sends no request.
        if (!BIC_PATTERN.matches(bic)) {
            setState(getState().copy(bankState = BankSearchState.Empty))
            return
        }
        // A null outcome and a non-Success outcome both take the branch below.
        val outcome = repository.getBanksByBic(bic).getOrNull()
        if (outcome !is Outcome.Success) {
            // Forgets the BIC so that the same value is looked up again next time. The bank state
            // is cleared only if the field still holds this BIC, because the user may have kept
            // typing during the request.
            lookedUpBic = null
            if (getState().form.bic.value.trim() == bic) setState(getState().copy(bankState = BankSearchState.Empty))
            return
        }
        val found = outcome.value
        // A reply for a BIC that the user has since changed is dropped.
        if (getState().form.bic.value.trim() != bic) return
        val bank = found?.banks?.firstOrNull()
        // Only the first bank returned is used. With no bank, NotFound carries the server's hint,
        // or an empty string when there is no hint.
        val bankState = bank?.let { BankSearchState.Found(it.title) } ?: BankSearchState.NotFound(found?.errorHint.orEmpty())
        val bicField = getState().form.bic
        // When no bank came back, the BIC field gets an error whose text is the server's hint. The
        // helper text is built with the bank's title, which is null when no bank was found.
        setState(
            getState().copy(bankState = bankState).withField(
                bicField.copy(
                    hasError = bank == null, errorText = if (bank == null) Text.Constant(found?.errorHint.orEmpty()) else null,
                    helperText = FieldHelperTexts.defaultHelperText(bicField.formField, bank?.title)
                )
            )
        )
    }

    /**
     * Checks every field (an empty one is refused now), then has the server check the account: its reason shows under the
     * account or the BIC; an account it allows goes back to the transfer form as the receiver.
     */
    suspend fun validateForm() {
        // Stores the checked form before any early return, so that every field's send-time error
        // shows.
        val checked = getState().copy(form = getState().form.checkedForSending())
        setState(checked)
        val form = checked.form
        val bank = checked.bankState as? BankSearchState.Found
        // Sends no request while any text field or the VAT choice has an error, or while no bank
        // has been found for the BIC.
        if (form.fields.any { it.hasError } || (form as? RequisiteForm.Legal)?.vat?.hasError == true || bank == null) return
        isSubmitting = true
        setState(getState().copy(isLoading = true))
        // All whitespace is removed from the account, so "4081 7810" becomes "40817810". This same
        // value goes into the result.
        val account = form.accountNumber.value.filterNot(Char::isWhitespace)
        // The receiver type is sent as "LEGAL" or "PERSON", depending on the class of the shown
        // form.
        val outcome = repository.checkAccountBic(account, if (form is RequisiteForm.Legal) "LEGAL" else "PERSON").getOrNull()
        // Both flags are reset before the outcome is read, so they are also cleared when the check
        // fails.
        isSubmitting = false
        setState(getState().copy(isLoading = false))
        // Any outcome other than Success ends here with a snackbar. It shows the Failure's error
        // title when there is one, and the generic check-failed text otherwise, with an empty
        // action text.
        val check = when (outcome) {
            is Outcome.Success -> outcome.value
            else -> return sendSideEffect(
                ViewModelSideEffect.ShowSnackBar(
                    (outcome as? Outcome.Failure)?.error?.title?.let(Text::Constant) ?: Text.Resource(R.string.bank_sdk_transfer_requisite_check_failed),
                    Text.Empty.EMPTY
                )
            )
        }
        // Either hint refuses the account. Each hint becomes the error of its own field, and the
        // receiver is not returned.
        if (check.requisitesErrorHint != null || check.bicErrorHint != null) {
            val current = getState()
            setState(
                current.withField(current.form.accountNumber.refused(check.requisitesErrorHint)).let {
                    it.withField(it.form.bic.refused(check.bicErrorHint))
                }
            )
            return
        }
        analytics.appAnalyticsReporter.reporter.reportEvent("transfer.by_details.enter.success", null)
        // The result's bank uses the trimmed BIC as its id and the found bank's title as its name.
        sendSideEffect(ViewModelSideEffect.Success(form.toResult(account, TransferRequisiteResultEntity.Bank(form.bic.value.trim(), bank.title))))
    }

    // A null reason leaves the field as it is, including any error it already has.
    private fun RequisiteFieldState.refused(reason: String?) = if (reason == null) this else copy(hasError = true, errorText = Text.Constant(reason))

    // Makes the same check as validateField but passes false as the fourth argument. It is used on
    // every text field except the payment purpose when sending.
    private fun sendable(field: RequisiteFieldState) =
        fieldValidator.validate(field.formField, field.value, field.focusLostValidators, false, field.formField.isAccountNumber)
            .let { field.copy(hasError = it is RequisiteFieldValidator.Result.Invalid, errorText = (it as? RequisiteFieldValidator.Result.Invalid)?.errorText) }

    // The payment purpose goes through validateField rather than sendable. The middle name is left
    // unchecked while "no middle name" is ticked. The VAT choice is an error only while neither
    // option is selected, that is, while isSelected is null.
    private fun RequisiteForm.checkedForSending(): RequisiteForm = when (this) {
        is RequisiteForm.Person -> copy(
            accountNumber = sendable(accountNumber), bic = sendable(bic).keepBankError(bic), lastName = sendable(lastName),
            firstName = sendable(firstName), paymentPurpose = validateField(paymentPurpose),
            middleName = if (noMiddleName.isChecked) middleName else sendable(middleName)
        )
        is RequisiteForm.Legal -> copy(
            accountNumber = sendable(accountNumber), bic = sendable(bic).keepBankError(bic), inn = sendable(inn),
            beneficiaryName = sendable(beneficiaryName), paymentPurpose = validateField(paymentPurpose),
            vat = vat.copy(hasError = vat.isSelected == null)
        )
    }

    /** A BIC that matches its patterns but names no bank keeps the server's reason. */
    private fun RequisiteFieldState.keepBankError(typed: RequisiteFieldState) = if (!hasError && typed.hasError) typed else this

    // Trims every text value. The middle name's value becomes null when "no middle name" is
    // ticked, and withVat is true only for an explicit true selection.
    private fun RequisiteForm.toResult(account: String, bank: TransferRequisiteResultEntity.Bank) = when (this) {
        is RequisiteForm.Person -> TransferRequisiteResultEntity.Person(
            account, bank, firstName.value.trim(), lastName.value.trim(),
            MiddleNameEntity(middleName.value.trim().takeUnless { noMiddleName.isChecked }, noMiddleName.isChecked),
            paymentPurpose.value.trim(), null
        )
        is RequisiteForm.Legal -> TransferRequisiteResultEntity.Legal(
            account, bank, inn.value.trim(), beneficiaryName.value.trim(), vat.isSelected == true, paymentPurpose.value.trim(), null
        )
    }

    private companion object {
        /**
         * matches needs the whole input to fit, so "0123456789" (ten digits) fails the pattern.
         */
        val BIC_PATTERN = Regex("\\d{9}")

        /**
         * Each enum has its own ACCOUNT_NUMBER, so the account field of either form is recognised.
         * This flag is passed to the validator as the fifth argument.
         */
        val RequisiteFormField.isAccountNumber
            get() = this == RequisitePersonFormFieldEntity.ACCOUNT_NUMBER || this == RequisiteLegalFormFieldEntity.ACCOUNT_NUMBER

        /**
         * The field takes the server's input and unfocus validators, and a null value becomes an
         * empty string.
         */
        fun field(formField: RequisiteFormField, position: Int, validator: RequisiteFieldValidatorEntity, value: String?) =
            RequisiteFieldState(formField, position, validator.input, validator.unfocus, value.orEmpty())

        /** The forms of the receiver types the server offers (a person's first), filled with [TransferRequisiteScreenParams.filled]. */
        fun initialState(params: TransferRequisiteScreenParams): TransferRequisiteState {
            // The filled result puts the shared fields (account, BIC and purpose) into both forms.
            // Its type-specific fields go only into the form of its own type.
            val filled = params.filled
            // A form is built only when its payload and that payload's validation are both
            // present. Position 6 is left to the NoMiddleName toggle.
            val person = params.person?.validation?.let {
                val was = filled as? TransferRequisiteResultEntity.Person
                RequisiteForm.Person(
                    field(RequisitePersonFormFieldEntity.ACCOUNT_NUMBER, 1, it.accountNumber, filled?.account),
                    field(RequisitePersonFormFieldEntity.BIC, 2, it.bic, filled?.bank?.id),
                    field(RequisitePersonFormFieldEntity.LAST_NAME, 3, it.lastName, was?.lastName),
                    field(RequisitePersonFormFieldEntity.FIRST_NAME, 4, it.firstName, was?.firstName),
                    field(RequisitePersonFormFieldEntity.MIDDLE_NAME, 5, it.middleName, was?.middleName?.value),
                    RequisiteForm.Person.NoMiddleName(was?.middleName?.isMissing == true),
                    field(RequisitePersonFormFieldEntity.PAYMENT_PURPOSE, 7, it.paymentPurpose, filled?.purpose)
                )
            }
            // Position 5 is left to the Vat chips, and the Vat's selection starts as null when
            // there is no earlier Legal result.
            val legal = params.legal?.validation?.let {
                val was = filled as? TransferRequisiteResultEntity.Legal
                RequisiteForm.Legal(
                    field(RequisiteLegalFormFieldEntity.ACCOUNT_NUMBER, 1, it.accountNumber, filled?.account),
                    field(RequisiteLegalFormFieldEntity.BIC, 2, it.bic, filled?.bank?.id),
                    field(RequisiteLegalFormFieldEntity.INN, 3, it.inn, was?.inn),
                    field(RequisiteLegalFormFieldEntity.BENEFICIARY_NAME, 4, it.beneficiaryName, was?.name),
                    RequisiteForm.Legal.Vat(was?.withVat),
                    field(RequisiteLegalFormFieldEntity.PAYMENT_PURPOSE, 6, it.paymentPurpose, filled?.purpose)
                )
            }
            val forms = listOfNotNull(person, legal)
            // Shows the form whose type matches the filled result. With no filled result, the
            // person form is chosen when it exists. At least one form must exist, because first()
            // throws NoSuchElementException on an empty list.
            val shown = forms.firstOrNull { it is RequisiteForm.Legal == filled is TransferRequisiteResultEntity.Legal } ?: forms.first()
            // A filled result starts with its bank marked Found under its saved name, so it can be
            // sent again without a new look-up.
            return TransferRequisiteState(forms, shown, filled?.let { BankSearchState.Found(it.bank.name) } ?: BankSearchState.Empty)
        }
    }
}

/** The requisites screen's access to its view model's state, for its list callbacks. */
internal val TransferRequisiteViewModel.state: TransferRequisiteState get() = getState()

private fun TransferRequisiteState.toViewState(): TransferRequisiteViewState {
    // Tabs appear only when both forms exist. The selected tab is the form with the same class as
    // the shown one.
    val tabs = accountTypes.takeIf { it.size > 1 }?.let { forms ->
        TabView.State(
            forms.mapIndexed { index, form -> TabView.Tab(Text.Resource(if (form is RequisiteForm.Legal) R.string.bank_sdk_transfer_requisite_tab_legal else R.string.bank_sdk_transfer_requisite_tab_person), index) },
            forms.indexOfFirst { it::class == form::class }
        )
    }
    // A set error text takes the place of the helper text. Every field is disabled while loading,
    // and only digitsOnly fields get the DIGITS formatter.
    fun RequisiteFieldState.item(label: Int, digitsOnly: Boolean = false) = RequisiteFieldItem(
        formField, value, Text.Resource(label), null, errorText ?: helperText, hasError, isEnabled = !isLoading, formatter = DIGITS.takeIf { digitsOnly }
    )
    // The order is fixed: the title, then the form's fields with the toggle or chips in their
    // place, then the continue button.
    val items = mutableListOf<RequisiteItem>(RequisiteTitleItem(Text.Resource(R.string.bank_sdk_transfer_requisite_title)))
    when (val form = form) {
        is RequisiteForm.Person -> {
            items += form.accountNumber.item(R.string.bank_sdk_transfer_requisite_account_number, digitsOnly = true)
            items += form.bic.item(R.string.bank_sdk_transfer_requisite_bic, digitsOnly = true)
            items += form.lastName.item(R.string.bank_sdk_transfer_requisite_last_name)
            items += form.firstName.item(R.string.bank_sdk_transfer_requisite_first_name)
            items += form.middleName.item(R.string.bank_sdk_transfer_requisite_middle_name)
            // The radio button reflects whether "no middle name" is checked.
            items += RequisiteRadioButtonItem(Text.Resource(R.string.bank_sdk_transfer_requisite_no_middle_name), form.noMiddleName.isChecked)
            items += form.paymentPurpose.item(R.string.bank_sdk_transfer_requisite_purpose)
        }
        is RequisiteForm.Legal -> {
            items += form.accountNumber.item(R.string.bank_sdk_transfer_requisite_account_number, digitsOnly = true)
            items += form.bic.item(R.string.bank_sdk_transfer_requisite_bic, digitsOnly = true)
            items += form.inn.item(R.string.bank_sdk_transfer_requisite_inn)
            items += form.beneficiaryName.item(R.string.bank_sdk_transfer_requisite_beneficiary_name)
            // The chips show the VAT selection, which may be null, and the error that the send
            // check set.
            items += RequisiteChipsItem(form.vat.isSelected, form.vat.hasError)
            items += form.paymentPurpose.item(R.string.bank_sdk_transfer_requisite_purpose)
        }
    }
    // The continue button is added for both forms.
    items += RequisiteButtonItem(Text.Resource(R.string.bank_sdk_transfer_requisite_continue))
    return TransferRequisiteViewState(tabs, items)
}

/** The account number and the BIC take digits only. */
private val DIGITS = com.yandex.bank.core.formatter.TextFormatter.Formatter { text -> text.filter(Char::isDigit) }
