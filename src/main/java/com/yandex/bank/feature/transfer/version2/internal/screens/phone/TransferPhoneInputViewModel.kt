/*
 * Drives the second version's phone step. The state holds the typed text, the chosen phone, its
 * suggested banks and the contacts, and mapToViewState turns it into list rows and input settings.
 * selectPhone stores a phone and starts loadBanks, which cancels any earlier search, so only one
 * search runs at a time. The contacts permission result switches the placeholder and reads
 * contacts through the ContentResolver. Through getBanks and setBanks, the view model also exposes
 * that same banks field to whoever holds it as a BanksRequestStatusHolder.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.phone

import android.content.ContentResolver
import android.content.SharedPreferences
import androidx.lifecycle.viewModelScope
import com.github.terrakok.cicerone.Router
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.transfer.utils.adapter.LoadingViewItem
import com.yandex.bank.core.transfer.utils.domain.entities.PhoneNumberEntry
import com.yandex.bank.core.utils.dto.common.FailDataException
import com.yandex.bank.core.utils.outcome.Outcome
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.internal.screens.phone.presentation.PhonePlaceholder
import com.yandex.bank.feature.transfer.internal.screens.phone.presentation.TransferPhoneInputViewModel.Analytics
import com.yandex.bank.feature.transfer.internal.screens.phone.presentation.readContactPhones
import com.yandex.bank.feature.transfer.version2.internal.data.Transfer2Repository
import com.yandex.bank.feature.transfer.version2.internal.screens.banks.domain.BankCheckInteractor
import com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation.TransferSelectedBankEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation.toErrorState
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.adapter.TransferListItemData
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.adapter.toListItem
import com.yandex.bank.widgets.common.ToolbarView
import bankstatus.BanksRequestStatusHolder
import contacts.ContactsPermissionCallback
import deeplinks.DeeplinkResolver
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import reporting.IdempotencyTokenManager
import resource.Resource
import ru.yandex.mobile.gasstations.R

/**
 * Version 2's phone step: a phone typed, pasted or picked from the contacts loads the banks the server suggests for it; a
 * tapped bank is checked to hold the phone's account, and a bank that does (or one the list of all banks gives) is the
 * receiver's, handed back to the transfer form with how the phone was given ([inputSource]).
 */
internal class TransferPhoneInputViewModel(
    arguments: TransferPhoneInputFragment.Arguments,
    private val repository: Transfer2Repository,
    bankCheckInteractorFactory: BankCheckInteractor.BankCheckInteractorFactory,
    val router: Router,
    val deeplinkHandler: DeeplinkResolver,
    val preferences: SharedPreferences,
    reporter: IdempotencyTokenManager,
    private val contentResolver: ContentResolver,
) : BaseViewModel<TransferPhoneInputViewState, TransferPhoneInputState>(
    { TransferPhoneInputState(phoneInput = arguments.phone.orEmpty()) }, ::mapToViewState
), ContactsPermissionCallback, BanksRequestStatusHolder {

    val screenState get() = getState()

    val analytics = Analytics(reporter)

    // Starts as PREDEFINED when the phone came in the arguments, else MANUALLY. It is read only
    // when a bank is selected, so whatever value it holds at that moment goes out with
    // BankSelected.
    var inputSource = if (arguments.phone != null) PhoneInputSource.PREDEFINED else PhoneInputSource.MANUALLY
    // The running bank search; loadBanks cancels it before starting another.
    var searchJob: Job? = null
    var selectionDone = false
    // Set to true on any permission result, whether granted or refused.
    var permissionRequested = false

    // The interactor's selection callback ignores a null entity. Its error callback shows the
    // given message as the error's title, or the throwable's message when there is none, with no
    // subtitle.
    val bankLookup = bankCheckInteractorFactory.create(
        arguments.agreementId, arguments.money, arguments.comment, this, this, viewModelScope,
        { entity -> entity?.let(::onBankSelected) },
        { _, error, message -> emitSideEffect(TransferPhoneInputSideEffect.ShowError(message ?: error?.message, null)) },
    )

    fun updateState(state: TransferPhoneInputState) = setState(state)

    /** The phone [entry] (a row's of [source] at [position], when picked from the list) is the receiver's: its banks load. */
    fun selectPhone(entry: PhoneNumberEntry, source: TransferListItemData.PhoneItem.Source?, position: Int?) {
        // The input shows the formatted form, while the search below uses the normalized one.
        updateState { copy(phoneEntry = entry, phoneInput = entry.formatted) }
        loadBanks(entry.normalized)
    }

    /** Loads the banks the server suggests for [phone]. */
    fun loadBanks(phone: String) {
        // Only one search runs at a time: the earlier job is cancelled before the new one starts.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            updateState { copy(banks = Resource.Loading()) }
            // A Success outcome yields its value. Any other outcome is thrown as a
            // FailDataException carrying the failure's title, description, support link and trace
            // id; each is null when there is no failure to read. mapCatching turns that throw into
            // a failed Result.
            val banks = repository.getSuggestedBanks(phone).mapCatching { outcome ->
                (outcome as? Outcome.Success)?.value
                    ?: throw (outcome as? Outcome.Failure)?.error.let { FailDataException(it?.title, it?.description, it?.supportUrl, it?.traceId) }
            }
            // Each bank becomes a BankWithAction row. A failure keeps its throwable, which
            // mapToViewState turns into the error view's state.
            updateState { copy(banks = banks.fold({ Resource.Success(it.map(TransferListItemData::BankWithAction), false) }, { Resource.Error(it) })) }
        }
    }

    // Sends the bank with inputSource as it stands at this call.
    fun onBankSelected(entity: TransferSelectedBankEntity) = emitSideEffect(TransferPhoneInputSideEffect.BankSelected(entity, inputSource))

    fun onClose() = emitSideEffect(TransferPhoneInputSideEffect.Close)

    /** Once the screen is laid out, each render asks the input for the focus (and the keyboard). */
    fun onWaitingForSoftInputManager() = updateState { copy(waitingForSoftInput = true) }

    // Each contact read becomes a row sourced from Contact. A failed read is stored as an error,
    // which mapToViewState shows as an empty contact list.
    suspend fun loadContacts() {
        val contacts = contentResolver.readContactPhones { phone, name ->
            TransferListItemData.PhoneItem(phone, TransferListItemData.PhoneItem.Source.Contact, name)
        }
        updateState { copy(contacts = contacts.fold({ Resource.Success(it, false) }, { Resource.Error(it) })) }
    }

    fun onPermissionDisallowed() = updateState { copy(phonePlaceholder = PhonePlaceholder.PHONE_ONLY) }

    // Granting switches the input to phone-or-contact, which shows the hint and the filtered
    // contacts, and starts loading them. Refusing keeps the input phone-only, where the list holds
    // just the permission-request row.
    override fun onContactsPermissionResult(granted: Boolean) {
        permissionRequested = true
        if (granted) {
            updateState { copy(phonePlaceholder = PhonePlaceholder.PHONE_OR_CONTACT) }
            viewModelScope.launch { loadContacts() }
        } else {
            onPermissionDisallowed()
        }
    }

    // Until a phone is chosen the banks are null, and they are reported as Loading.
    override fun getBanks() = screenState.banks ?: Resource.Loading()

    override fun setBanks(banks: Resource<List<TransferListItemData.BankWithAction>>) = updateState { copy(banks = banks) }

    interface Factory {
        fun create(arguments: TransferPhoneInputFragment.Arguments): TransferPhoneInputViewModel
    }
}

/** The chosen phone's banks (a row while they load, none after a failure, shown by the error); else the contacts the text finds. */
private fun mapToViewState(state: TransferPhoneInputState) = TransferPhoneInputViewState(
    items = when (val banks = state.banks) {
        is Resource.Success -> banks.data.map { it.toListItem() }
        is Resource.Loading -> listOf(LoadingViewItem)
        is Resource.Error -> emptyList()
        // With no phone chosen and no permission, only the permission row shows. Otherwise the
        // loaded contacts are filtered: a blank text keeps them all. Else a contact stays when its
        // name contains the text, ignoring case, or when the text has digits that appear in its
        // normalized phone. For example, the text "(912)" has the digits "912", so it keeps any
        // contact whose normalized phone contains 912.
        null -> if (state.phonePlaceholder == PhonePlaceholder.PHONE_ONLY) {
            listOf(TransferListItemData.ContactsPermissionRequest.toListItem())
        } else {
            (state.contacts as? Resource.Success)?.data.orEmpty().filter { contact ->
                state.phoneInput.isBlank() || contact.name.orEmpty().contains(state.phoneInput, ignoreCase = true) ||
                    state.phoneInput.filter(Char::isDigit).let { digits -> digits.isNotEmpty() && contact.phone.normalized.contains(digits) }
            }.map { it.toListItem() }
        }
    },
    itemAnimatorEnable = state.banks != null,
    phoneInput = state.phoneInput,
    isPhoneInputEnabled = true,
    phoneInputHint = Text.Resource(R.string.bank_sdk_transfer_phone_hint).takeIf { state.phonePlaceholder == PhonePlaceholder.PHONE_OR_CONTACT },
    phoneInputTitle = Text.Resource(R.string.bank_sdk_transfer_phone_placeholder),
    tryToWaitForSoftInputManager = state.waitingForSoftInput,
    errors = (state.banks as? Resource.Error)?.throwable?.toErrorState(),
    toolbarState = ToolbarView.State(title = Text.Resource(R.string.bank_sdk_transfer_transfer_title)),
)
