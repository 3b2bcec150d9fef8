/*
 * Drives version 2's transfer form. load asks the repository for the page, and onPage picks the
 * account to send from and may preselect a receiver. The Success state then holds that account,
 * the receiver (the subject), the typed amount and the server's last check. Every change of
 * receiver or amount goes through onStartUpdateContent, which cancels the running check and tags a
 * new one with a growing number so only the latest result lands. Only a check started by the send
 * button and allowed by the server opens the result screen, built through Screens from
 * resultParams. The account sheets, analytics, amount watcher and mapping to TransferMainViewState
 * sit alongside.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.main.presentation

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.viewModelScope
import agreements.AgreementSummaryEntity
import assertion.Assertions
import com.github.terrakok.cicerone.Screen
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.common.domain.entities.MoneyEntity
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.transfer.utils.TransferToolbarView
import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity
import com.yandex.bank.core.transfer.utils.domain.entities.toStateOrNull
import com.yandex.bank.core.utils.NumberFormatUtils
import com.yandex.bank.core.utils.dto.common.FailDataException
import com.yandex.bank.core.utils.outcome.Outcome
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.version2.api.TransferDirection
import com.yandex.bank.feature.transfer.version2.api.TransferMainScreenArguments
import com.yandex.bank.feature.transfer.version2.internal.data.Transfer2Repository
import com.yandex.bank.feature.transfer.version2.internal.domain.Transfer2Interactor
import com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation.TransferSelectedBankEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.AccountPayload
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.BottomSheetEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.RequisitesLegalTransferPayloadEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.RequisitesPersonTransferPayloadEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.TransferButtonEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.TransferPageEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation.MiddleNameEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.result.TransferMainResultScreenParams
import com.yandex.bank.widgets.common.CircleButtonView
import com.yandex.bank.widgets.common.CircleButtonsListView
import com.yandex.bank.widgets.common.StadiumButtonView
import com.yandex.bank.widgets.common.paymentmethod.SelectPaymentMethodView
import com.yandex.bank.core.mvp.SideEffect
import com.yandex.bank.core.mvp.StateMapper
import images.ImageModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mainlist.CircleButtonsItem
import mainlist.StadiumButtonItem
import navigation.Router
import paymentmethods.AccountPaymentMethodEntity
import ru.yandex.mobile.gasstations.R
import transfer.ButtonSource
import transfer.SelfTransferPayload
import transferbutton.ButtonType
import transferstate.TransferMainViewState
import transferstate.TransferSubject
import transferstate.ValidationState
import java.math.BigDecimal

/**
 * The transfer form of version 2: loads the server's page for [arguments], keeps the account money goes from, the receiver
 * chosen and the amount typed, has each change checked by the server, and sends a transfer the check allows to its result
 * screen, where it is confirmed.
 */
internal class TransferMainViewModel(
    private val arguments: TransferMainScreenArguments,
    private val repository: Transfer2Repository,
    private val interactor: Transfer2Interactor,
    val router: Router,
    val urlOpener: LinkOpener,
    val appDeepLinkRouter: LinkOpener,
    val analytics: TransferMainAnalytics,
    private val screens: Screens,
) : BaseViewModel<TransferMainViewState, TransferMainState>({ TransferMainState.Loading() }, StateMapper { it.toViewState() }) {

    /** Opens a link: a web page or one of the SDK's own. */
    fun interface LinkOpener {
        fun open(link: String)
    }

    /** The screens the form opens. */
    interface Screens {
        /**
         * Asked for only after a send-button check allows the transfer, with the params
         * resultParams builds.
         */
        fun resultScreen(params: TransferMainResultScreenParams): Screen

        /** The phone step for a transfer from [agreementId]. */
        fun phoneScreen(agreementId: String, money: MoneyEntity, comment: String?): Screen?

        /** The requisites form, filled with [subject]'s when it is being edited. */
        fun requisitesScreen(
            person: RequisitesPersonTransferPayloadEntity?,
            legal: RequisitesLegalTransferPayloadEntity?,
            subject: TransferSubject.Requisites?
        ): Screen?
    }

    fun interface ViewModelFactory {
        fun create(arguments: TransferMainScreenArguments): TransferMainViewModel
    }

    // One-off events: ShakeAmount when the send button meets a zero or refused amount, and
    // ShowSnackbar with the validation message.
    sealed interface Effect : SideEffect {
        object ShakeAmount : Effect
        data class ShowSnackbar(val message: Text) : Effect
    }

    val direction: TransferDirection get() = arguments.direction

    // The running server check; it is cancelled before each new check and when the form's account
    // changes.
    private var checkJob: Job? = null

    // Goes up by one for each check started; the value tags ValidationState.Pending so that a
    // result arriving after a newer check began is dropped.
    private var checkCount = 0L

    // The page starts loading as soon as the view model is built.
    init {
        load()
    }

    // Resets to Loading, then maps the repository's Result<Outcome>: a page goes to onPage, a
    // server Failure becomes a FailDataException carrying its title, description, support url and
    // trace id, and a second-factor demand or a thrown error also ends in Error.
    private fun load() {
        setState(TransferMainState.Loading())
        viewModelScope.launch {
            repository.getTransferMainData(arguments).fold(
                onSuccess = { outcome ->
                    when (outcome) {
                        is Outcome.Success -> onPage(outcome.value)
                        is Outcome.Failure -> setState(
                            TransferMainState.Error(
                                FailDataException(outcome.error?.title, outcome.error?.description, outcome.error?.supportUrl, outcome.error?.traceId)
                            )
                        )
                        is Outcome.TwoFactorRequired -> setState(TransferMainState.Error(IllegalStateException("No second factor for a page")))
                    }
                },
                onFailure = { setState(TransferMainState.Error(it)) }
            )
        }
    }

    private fun onPage(page: TransferPageEntity) {
        // Picks the account named in the arguments, else the page's first; for example,
        // agreementId "b" over accounts a and b picks b, while an unknown id picks a.
        val account = page.accounts.firstOrNull { it.id == arguments.agreementId } ?: page.accounts.firstOrNull()
        // A page with no accounts at all cannot show the form.
        if (account == null) {
            setState(TransferMainState.Error(IllegalStateException("No account to transfer from")))
            return
        }
        // Amount and currency come from the page's default money, else zero and DEFAULT_CURRENCY;
        // no comment or return url is kept from before.
        setState(
            TransferMainState.Success(
                account = account.toSummary(),
                amount = page.defaultMoneyValue?.amount ?: BigDecimal.ZERO,
                currency = page.defaultMoneyValue?.currency ?: DEFAULT_CURRENCY,
                comment = null,
                returnUrl = null,
                accounts = page.accounts,
                buttonsState = ButtonsState(account.buttons),
                title = page.title
            )
        )
        // Runs after the Success state is set, because selectTransferSubject edits that state and
        // then starts a check; a requisites prerequisite maps to null and preselects nothing.
        account.prerequisite?.prerequisiteButtonSource?.toSubject()?.let(::selectTransferSubject)
    }

    // A full reload: the typed amount, receiver and check are all rebuilt from the new page.
    fun onUpdateContentClick() = load()

    // Drops the old receiver's check and validation first, so its fee or refusal is not shown
    // while the new check runs.
    fun selectTransferSubject(subject: TransferSubject) {
        setState(getState().updateSuccess { it.copy(selectedTransferSubject = subject, validationState = ValidationState.Valid, check = null) })
        onStartUpdateContent(isManualStartUpdate = false)
    }

    // Null when the button has no self-topup payload.
    fun createSelfTopupSubject(button: TransferButtonEntity): TransferSubject.SelfTopup? = button.selfTopupPayload?.let {
        TransferSubject.SelfTopup(AgreementSummaryEntity(it.sourceAgreementId, it.title, it.description, it.themedImageUrlEntity.toImage()), button)
    }

    // Rechecks only when subject equals the selected one; otherwise it does nothing.
    suspend fun refreshPhoneTransfer(subject: TransferSubject.Phone) {
        if (getState().successOrNull()?.selectedTransferSubject == subject) onStartUpdateContent(isManualStartUpdate = false)
    }

    suspend fun refreshRequisiteTransfer() = onStartUpdateContent(isManualStartUpdate = false)

    /**
     * Has the transfer as typed checked by the server. A manual start (the send button) goes on, once the check allows it, to
     * the result screen; an amount of nothing, or one the check refuses, shakes instead.
     */
    fun onStartUpdateContent(isManualStartUpdate: Boolean) {
        // Nothing to check without a loaded form.
        val success = getState().successOrNull() ?: return
        // A subject without fromCircleButton yields no source and so no check.
        val source = success.selectedTransferSubject?.toButtonSource() ?: return
        // Cancelled before either branch, so a zero amount also stops a check that is still
        // running.
        checkJob?.cancel()
        // For example, an amount of 0 or -5 resets validation without calling the server; only the
        // send button shakes.
        if (success.amount.signum() <= 0) {
            setState(getState().updateSuccess { it.copy(validationState = ValidationState.Valid, check = null) })
            if (isManualStartUpdate) emitSideEffect(Effect.ShakeAmount)
            return
        }
        // Pre-increment, so the first check is tagged 1.
        val requestId = ++checkCount
        setState(getState().updateSuccess { it.copy(validationState = ValidationState.Pending(requestId)) })
        checkJob = viewModelScope.launch {
            // Checks the state captured at the start; a later change of amount or receiver starts
            // a newer check, which makes this result stale.
            val result = interactor.checkTransfer(success, source, this@TransferMainViewModel)
            val current = getState().successOrNull() ?: return@launch
            // A stale result is dropped: check 3 returning while the state says Pending(4), or any
            // result after an account switch reset validation to Valid.
            if ((current.validationState as? ValidationState.Pending)?.requestId != requestId) return@launch
            val outcome = result.getOrNull()
            val check = (outcome as? Outcome.Success)?.value
            // A null refusal means allowed. With no check, the refusal is the failure's
            // description, else its title, else the exception's message, else empty; a
            // TwoFactorRequired outcome has neither error nor exception, so its refusal is empty.
            // A disallowing check gives its tooltip text or empty.
            val refusal = when {
                check == null -> (outcome as? Outcome.Failure)?.error?.let { it.description ?: it.title }
                    ?: result.exceptionOrNull()?.message.orEmpty()
                !check.transferAllowed -> check.tooltipText.orEmpty()
                else -> null
            }
            // An empty refusal is still an Error state, but toViewState shows no tooltip for it.
            setState(
                getState().updateSuccess {
                    it.copy(
                        check = check,
                        validationState = refusal?.let { message -> ValidationState.Error(message, null) } ?: ValidationState.Valid
                    )
                }
            )
            // Automatic checks stop here, once the state is updated.
            if (!isManualStartUpdate) return@launch
            // check == null is already covered by a non-null refusal; the test also lets check be
            // used as non-null below.
            if (refusal != null || check == null) {
                emitSideEffect(Effect.ShakeAmount)
            } else {
                val page = check.resultPageData
                // An allowed check without a result page opens nothing.
                if (page == null) {
                    Assertions.fail("[transfer2] no result page in an allowed check", extra = check)
                    return@launch
                }
                // Uses current, the state when the result came; resultParams gives null with no
                // subject, and then nothing opens.
                router.navigateTo(screens.resultScreen(resultParams(current, page, check.checkId, check.transferId) ?: return@launch))
            }
        }
    }

    private fun resultParams(
        state: TransferMainState.Success,
        page: com.yandex.bank.feature.transfer.version2.internal.entities.TransferResultPageEntity,
        checkId: String,
        transferId: String?
    ): TransferMainResultScreenParams? {
        // The amount is formatted once for display; the same MoneyEntity goes to every params
        // kind.
        val money = MoneyEntity(state.amount, state.currency, NumberFormatUtils.formatDecimal(state.amount))
        // Each kind of subject maps to its own params class, always with the form's account id and
        // the check's checkId and transferId.
        return when (val subject = state.selectedTransferSubject) {
            is TransferSubject.SelfTransfer ->
                TransferMainResultScreenParams.SelfTransferParams(page, state.account.id, subject.target.id, money, checkId, transferId)
            is TransferSubject.SelfTopup ->
                TransferMainResultScreenParams.SelfTopupParams(subject.source.id, page, state.account.id, money, checkId, transferId)
            is TransferSubject.Phone -> TransferMainResultScreenParams.PhoneTransferParams(
                page, subject.bank.phone, subject.bank.id, state.comment, null, subject.inputSource, money, state.account.id, checkId, transferId
            )
            is TransferSubject.Requisites.Legal -> TransferMainResultScreenParams.TransferRequisiteParams.RequisitesLegalTransferParams(
                page, subject.account, subject.bank.id, subject.inn, subject.name, subject.withVat, subject.bank.name, subject.purpose,
                money, state.account.id, checkId, transferId
            )
            is TransferSubject.Requisites.Person -> TransferMainResultScreenParams.TransferRequisiteParams.RequisitesPersonTransferParams(
                page, subject.account, subject.bank.id, subject.firstName, subject.lastName,
                MiddleNameEntity(subject.middleName.value, subject.middleName.isMissing), subject.bank.name, subject.purpose,
                money, state.account.id, checkId, transferId
            )
            null -> null
        }
    }

    // Pending and Valid states show nothing.
    fun showValidationDetails() {
        when (val validation = getState().successOrNull()?.validationState) {
            is ValidationState.Error -> emitSideEffect(Effect.ShowSnackbar(Text.constant(validation.message)))
            is ValidationState.Warning -> emitSideEffect(Effect.ShowSnackbar(Text.constant(validation.message)))
            else -> Unit
        }
    }

    fun setTooltipDeeplinkOpened(isOpened: Boolean) =
        setState(getState().updateSuccess { it.copy(isTooltipDeeplinkOpened = isOpened) })

    // A null action is ignored.
    fun handleAction(action: String?) {
        action?.let(appDeepLinkRouter::open)
    }

    fun onSelectionFailed() = Unit

    // When Screens offers no phone step, asserts instead of navigating.
    fun openPhoneTransfer(success: TransferMainState.Success) {
        val money = MoneyEntity(success.amount, success.currency, NumberFormatUtils.formatDecimal(success.amount))
        screens.phoneScreen(success.account.id, money, success.comment)?.let(router::navigateTo)
            ?: Assertions.fail("[transfer2] no phone step")
    }

    fun openRequisites(
        person: RequisitesPersonTransferPayloadEntity?,
        legal: RequisitesLegalTransferPayloadEntity?,
        subject: TransferSubject.Requisites?
    ) {
        // When Screens offers no requisites form, asserts instead of navigating.
        screens.requisitesScreen(person, legal, subject)?.let(router::navigateTo) ?: Assertions.fail("[transfer2] no requisites form")
    }

    /** Opens the sheet of the accounts a button's transfer may go to or come from. */
    fun openAccountSelection(payload: BottomSheetEntity?) {
        // A null payload opens no sheet.
        val items = payload?.items ?: return
        setState(
            getState().updateSuccess {
                // Every row starts unselected, and the SUBJECT type makes closing the sheet pick a
                // receiver, not the form's account.
                it.copy(accountsBottomSheet = AccountsBottomSheet(items.map { item -> AccountPaymentMethodEntity(item.id, item.title).toItem() }, type = AccountType.SUBJECT))
            }
        )
    }

    /** The sheet closed: the account picked in it becomes the form's, or, in a button's sheet, the receiver. */
    fun onSelectPaymentMethodBottomSheetCanceled() {
        // Reads the state before the sheet is cleared, so the sheet's type and pick survive the
        // reset below.
        val success = getState().successOrNull() ?: return
        val selected = success.accountsBottomSheet?.selectedAccount
        setState(getState().updateSuccess { it.copy(accountsBottomSheet = null) })
        // Closing with nothing picked only hides the sheet.
        selected ?: return
        if (success.accountsBottomSheet?.type == AccountType.SUBJECT) {
            // A receiver sheet's rows come from the last tapped button; the picked id must match
            // one of its items.
            val button = success.clickedButton ?: return
            val item = button.itemsBottomSheet?.items?.firstOrNull { it.id == selected.id } ?: return
            // A self-transfer payload wins over a self-topup one, and an item with neither selects
            // nothing.
            val subject = item.selfTransferPayload?.let { TransferSubject.SelfTransfer(it.toSelfTransferTarget(), item.id, button) }
                ?: item.selfTopupPayload?.let { TransferSubject.SelfTopup(AgreementSummaryEntity(it.sourceAgreementId, it.title, it.description, it.themedImageUrlEntity.toImage()), button) }
            subject?.let(::selectTransferSubject)
            return
        }
        // On the form's own sheet, the pick must be one of the page's accounts.
        val account = success.accounts.firstOrNull { it.id == selected.id } ?: return
        // The running check belongs to the old account, so it is cancelled along with the subject,
        // check and validation reset below.
        checkJob?.cancel()
        setState(
            getState().updateSuccess {
                it.copy(
                    account = account.toSummary(), buttonsState = ButtonsState(account.buttons), selectedTransferSubject = null, check = null,
                    validationState = ValidationState.Valid
                )
            }
        )
    }

    // A requisites prerequisite gives no subject; for a phone, the bank name falls back to the
    // recipient's name.
    private fun ButtonSource.toSubject(): TransferSubject? = when (this) {
        is ButtonSource.SelfTransferPrerequisite -> TransferSubject.SelfTransfer(payload, selectedItemId, targetButton)
        is ButtonSource.SelfTopupPrerequisite -> TransferSubject.SelfTopup(payload, targetButton)
        is ButtonSource.PhoneTransferPrerequisite -> TransferSubject.Phone(
            TransferSubject.Phone.Bank(payload.bankId, payload.phone, payload.bankName ?: payload.recipientName, payload.recipientName, null, payload.bankLogo),
            targetButton,
            phoneInputSource
        )
        is ButtonSource.Requisites -> null
    }

    // Only subjects tied to a circle button can be checked; a phone bank with no image gets
    // EMPTY_IMAGE.
    private fun TransferSubject.toButtonSource(): ButtonSource? {
        val button = fromCircleButton ?: return null
        return when (this) {
            is TransferSubject.SelfTransfer -> ButtonSource.SelfTransferPrerequisite(target, selectedItemId, button)
            is TransferSubject.SelfTopup -> ButtonSource.SelfTopupPrerequisite(source, null, button)
            is TransferSubject.Phone -> ButtonSource.PhoneTransferPrerequisite(
                ButtonSource.PhoneTransferPrerequisite.PhoneTransferPayload(bank.id, bank.phone, bank.name, null, bank.image ?: EMPTY_IMAGE, bank.title),
                button,
                inputSource
            )
            is TransferSubject.Requisites.Legal -> ButtonSource.Requisites.Legal(account, bank.name, name, inn, withVat, null, bank.id, button)
            is TransferSubject.Requisites.Person ->
                ButtonSource.Requisites.Person(account, bank.name, firstName, lastName, MiddleNameEntity(middleName.value, middleName.isMissing), null, bank.id, button)
        }
    }

    private companion object {
        /**
         * Used when the page gives no default money.
         */
        const val DEFAULT_CURRENCY = "RUB"
        /**
         * Used for a phone subject's bank when bank.image is null.
         */
        val EMPTY_IMAGE = ThemedImageUrlEntity("", null)
    }
}

/** The buttons of the form's account: its receivers. */
internal data class ButtonsState(val buttons: List<TransferButtonEntity>)

/** The sheet of accounts to pick from, and the one picked so far; [type] says whether it is the form's own or a button's. */
internal data class AccountsBottomSheet(
    val paymentMethods: List<SelectPaymentMethodView.Item>,
    val selectedAccount: AccountPaymentMethodEntity? = null,
    val type: AccountType = AccountType.MAIN
)

/** Which of the form's sheets an event is about: the account money goes from, or a receiver's. */
internal enum class AccountType(val value: String) { MAIN("main"), SUBJECT("subject") }

/** The form's events. */
internal class TransferMainAnalytics(val reporter: AppAnalyticsReporter) {
    /**
     * direction is sent as its lowercased enum name and type as "main" or "subject".
     */
    fun reportAccountsClick(direction: TransferDirection, type: AccountType) =
        reporter.eventReporter.reportEvent("transfer.accounts.click", mapOf("direction" to direction.name.lowercase(), "type" to type.value))

    /**
     * count is the number of rows in the sheet.
     */
    fun reportAccountsShown(direction: TransferDirection, type: AccountType, accounts: List<SelectPaymentMethodView.Item>) =
        reporter.eventReporter.reportEvent(
            "transfer.accounts.shown",
            mapOf("direction" to direction.name.lowercase(), "type" to type.value, "count" to accounts.size)
        )

    fun reportSelfTransferClick() = reporter.eventReporter.reportEvent("transfer.self_transfer.click", emptyMap())

    fun reportSelfTopupClick() = reporter.eventReporter.reportEvent("transfer.self_topup.click", emptyMap())
}

/** Keeps the form's amount as typed and has it checked. */
internal class AmountTextWatcher(private val fragment: TransferMainFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    /**
     * Empty or unparseable text counts as zero.
     */
    override fun afterTextChanged(s: Editable?) {
        val model = fragment.viewModel
        val success = model.getState().successOrNull() ?: return
        val amount = NumberFormatUtils.parseDecimal(s?.toString().orEmpty()) ?: BigDecimal.ZERO
        // compareTo ignores scale, so going from 1.0 to 1.00 starts no new check.
        if (amount.compareTo(success.amount) == 0) return
        // The amount is stored before the check, which reads it from the state.
        model.setState(model.getState().updateSuccess { it.copy(amount = amount) })
        model.onStartUpdateContent(isManualStartUpdate = false)
    }
}

internal fun TransferMainState.successOrNull() = this as? TransferMainState.Success

internal fun TransferMainState.updateSuccess(update: (TransferMainState.Success) -> TransferMainState.Success) = mapSuccess(update)

/** What a button of the form does, by the payload the server gave it. */
internal val TransferButtonEntity.type: ButtonType
    get() = when {
        // The first match wins, so a button with both a self-transfer payload and a sheet is
        // Self.Transfer.
        selfTransferPayload != null -> ButtonType.Self.Transfer
        selfTopupPayload != null -> ButtonType.Self.Topup
        itemsBottomSheet != null -> ButtonType.Self.Account
        moneyTransferPayload != null || organizationTransferPayload != null -> ButtonType.Requisites
        // A phone button is recognised by its deeplink action's class simple name, "Transfer".
        deeplink?.action?.javaClass?.simpleName == "Transfer" -> ButtonType.Phone
        // Any other button with a parsed link becomes an Action carrying that link as text.
        deeplink?.parsedUri != null -> ButtonType.Action(deeplink.parsedUri.toString())
        else -> ButtonType.Unknown
    }

internal val TransferButtonEntity.accountPayload: BottomSheetEntity? get() = itemsBottomSheet
internal val TransferButtonEntity.personRequisites: RequisitesPersonTransferPayloadEntity? get() = moneyTransferPayload
internal val TransferButtonEntity.legalRequisites: RequisitesLegalTransferPayloadEntity? get() = organizationTransferPayload

internal fun SelfTransferPayload.toSelfTransferTarget() = AgreementSummaryEntity(targetAgreementId, title, description, themedImageUrlEntity.toImage())

internal fun AccountPayload.toPaymentMethod() = AccountPaymentMethodEntity(id, title).toItem()

/**
 * Sheet rows always start unselected.
 */
private fun AccountPaymentMethodEntity.toItem() = SelectPaymentMethodView.Item(this, isSelected = false)

private fun AccountPayload.toSummary() = AgreementSummaryEntity(id, title, subtitle, image.toImage())

/**
 * Falls back to the bank placeholder drawable when toImageModel gives null.
 */
private fun ThemedImageUrlEntity.toImage(): ImageModel =
    toImageModel { ImageModel.Url(it) } ?: ImageModel.Resource(R.drawable.bank_sdk_ic_bank_placeholder)

// The phone step's bank under the names the form reads it by.
internal val TransferSelectedBankEntity.bank: BankEntity get() = bankEntity
internal val TransferSelectedBankEntity.phone: String get() = receiverPhone
internal val TransferSelectedBankEntity.customTitle: String? get() = receiverName
internal val TransferSelectedBankEntity.description: String? get() = bankEntity.description
internal val BankEntity.id: String get() = bankId
/**
 * Always null.
 */
internal val BankEntity.shortTitle: String? get() = null
internal val BankEntity.image: ThemedImageUrlEntity? get() = themedImage

/** What the form shows of its state. */
private fun TransferMainState.toViewState(): TransferMainViewState = when (this) {
    is TransferMainState.Loading -> TransferMainViewState.Loading(skeletonType)
    is TransferMainState.Error -> TransferMainViewState.Error(throwable)
    is TransferMainState.Success -> {
        val subject = selectedTransferSubject
        // One circle button per button of the form's account, in the page's order.
        val circleButtons = CircleButtonsItem(
            CircleButtonsListView.ListState(
                buttonsState.buttons.map { CircleButtonView.ButtonState(it.id, it.image.toImage(), Text.constant(it.title), it.isEnabled, null) }
            )
        )
        val validation = validationState
        // The receiver's button appears only once a subject is chosen, and its send text is hidden
        // while a check is pending.
        val stadium = subject?.let {
            StadiumButtonItem(
                StadiumButtonView.State(
                    mainText = Text.constant(it.title),
                    secondaryText = it.subtitle?.let(Text::constant),
                    actionText = Text.Resource(R.string.bank_sdk_transfer2_send).takeIf { validation !is ValidationState.Pending }
                ),
                widgetState = check?.limitWidget?.toStateOrNull()
            )
        }
        // An Error's message wins over a Warning's.
        val refusal = (validation as? ValidationState.Error)?.message ?: (validation as? ValidationState.Warning)?.message
        // The pager scrolls only when there is a receiver, and the comment shows only when the
        // receiver's button allows it.
        TransferMainViewState.Content(
            toolbarState = TransferToolbarView.State.Data(Text.constant(account.name), account.subtitle?.let(Text::constant)),
            mainButtons = listOfNotNull(circleButtons, stadium),
            isPagerScrollEnabled = stadium != null,
            amount = amount,
            currencySymbol = NumberFormatUtils.getCurrencySymbol(currency),
            fee = check?.fee?.let(Text::constant),
            isCommentVisible = subject?.fromCircleButton?.isCommentEnabled == true,
            tooltipState = refusal?.takeIf { it.isNotEmpty() }?.let { TransferMainViewState.TooltipState(Text.constant(it), null, null) },
            accountsBottomSheet = accountsBottomSheet
        )
    }
}

private val TransferSubject.title: String
    get() = when (this) {
        is TransferSubject.SelfTransfer -> target.name
        is TransferSubject.SelfTopup -> source.name
        is TransferSubject.Phone -> bank.title
        is TransferSubject.Requisites.Legal -> name
        is TransferSubject.Requisites.Person -> "$lastName $firstName"
    }

/**
 * Both requisites kinds show their bank's name.
 */
private val TransferSubject.subtitle: String?
    get() = when (this) {
        is TransferSubject.SelfTransfer -> target.subtitle
        is TransferSubject.SelfTopup -> source.subtitle
        is TransferSubject.Phone -> bank.phone
        is TransferSubject.Requisites -> bank.name
    }
