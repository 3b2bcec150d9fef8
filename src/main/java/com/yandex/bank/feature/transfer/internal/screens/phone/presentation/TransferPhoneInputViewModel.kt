package com.yandex.bank.feature.transfer.internal.screens.phone.presentation

import android.content.ContentResolver
import android.content.SharedPreferences
import android.provider.ContactsContract
import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity
import com.yandex.bank.core.transfer.utils.domain.entities.PhoneNumberEntry
import com.yandex.bank.core.transfer.utils.domain.entities.TransferType
import reporting.IdempotencyTokenManager
import com.yandex.bank.feature.transfer.api.TransferArguments
import com.yandex.bank.feature.transfer.api.TransferSelectedBankEntity
import com.yandex.bank.feature.transfer.api.entities.TransferInfo
import com.yandex.bank.feature.transfer.internal.domain.BankCheckInteractor
import com.yandex.bank.feature.transfer.internal.domain.BanksInteractor
import com.yandex.bank.feature.transfer.internal.domain.TransferProcessData
import com.yandex.bank.feature.transfer.internal.screens.phone.adapter.ListContentData
import contacts.ContactsPermissionCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import navigation.Router
import phoneinput.TransferPhoneInputSideEffect
import phoneinput.TransferPhoneInputViewState
import resource.Resource
import state.BanksContract
import transferdata.DataManager
import transferscreens.TransferScreens

/** What the phone step's hint offers: a phone only, or a phone or a contact's name once contacts can be read. */
internal enum class PhonePlaceholder { PHONE_OR_CONTACT, PHONE_ONLY }

// The transfer's data under the names the phone step reads it by.
internal val TransferProcessData.phone: String? get() = phoneNumber
internal val TransferProcessData.entryPoint: TransferArguments get() = transferArguments
internal val TransferInfo.sbpEnabled: Boolean get() = isSbpEnabled
internal val BankEntity.id: String get() = bankId
internal fun PhoneNumberEntry.isValid() = isValidPhone
// The bank list chooses a bank for a transfer by phone.
internal val TransferSelectedBankEntity.type: TransferType get() = TransferType.C2C

/**
 * The phone step of a transfer: a phone typed or picked from the contacts loads the banks the server suggests for it;
 * a tapped bank is checked to hold the phone's account, and a bank that does is the transfer's.
 */
internal class TransferPhoneInputViewModel(
    val transferRepository: DataManager,
    private val banksInteractor: BanksInteractor,
    bankCheckInteractorFactory: BankCheckInteractor.Factory,
    val router: Router,
    val screenFactory: TransferScreens,
    val preferences: SharedPreferences,
    reporter: IdempotencyTokenManager,
    private val contentResolver: ContentResolver,
) : BaseViewModel<TransferPhoneInputViewState, TransferPhoneInputViewState>({ TransferPhoneInputViewState() }, { it }),
    ContactsPermissionCallback, BanksContract {

    val viewState get() = getState()

    var wasViewCreated = false
    var searchJob: Job? = null
    var permissionManagerWasEverCalled = false

    val analytics = Analytics(reporter)

    private val bankCheckInteractor = bankCheckInteractorFactory.create(
        this, viewModelScope, this,
        { selected -> if (selected != null) screenFactory.amountScreen()?.let(router::navigateTo) },
        { _, error, message -> setState(viewState.copy(banks = Resource.Error(error ?: IllegalStateException(message)))) }
    )

    /** Chooses the bank to send to: its check runs first. */
    val bankSelector = BankSelector()

    inner class BankSelector {
        fun selectBank(bank: BankEntity, type: TransferType) = bankCheckInteractor.checkBank(bank, type)

        fun clearSelection() {
            bankCheckInteractor.resetBankStatuses()
            transferRepository.transferProcessData = transferRepository.transferProcessData.copy(bank = null)
        }
    }

    fun updateViewState(state: TransferPhoneInputViewState) = setState(state)

    fun enqueueSideEffect(effect: TransferPhoneInputSideEffect) = emitSideEffect(effect)

    /** The phone [entry] (of [contact] at [position], when picked from the list) is the receiver's. */
    fun selectPhone(entry: PhoneNumberEntry, contact: String?, position: Int?) {
        setState(viewState.copy(selectedPhone = entry, filter = entry.formatted))
        transferRepository.setRecipientPhone(entry.normalized)
        onPhonePicked(entry.normalized)
    }

    /** Loads the banks suggested for [phone]. */
    fun onPhonePicked(phone: String) {
        val entry = PhoneNumberEntry.parse(phone) ?: return
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            setState(viewState.copy(banks = Resource.Loading()))
            val banks = banksInteractor.loadCachedBanks(TransferType.C2C, entry)
            setState(viewState.copy(banks = banks.fold({ Resource.Success(it.banks.map { bank -> ListContentData.Bank(bank) }, false) }, { Resource.Error(it) })))
        }
    }

    /** Reads the phones of the user's contacts. */
    suspend fun loadContacts() {
        val contacts = contentResolver.readContactPhones(ListContentData::Contact)
        setState(viewState.copy(contacts = contacts.fold({ Resource.Success(it, false) }, { Resource.Error(it) })))
    }

    fun userRejectedContactsPermission() = setState(viewState.copy(placeholderImages = PhonePlaceholder.PHONE_ONLY))

    override fun onContactsPermissionResult(granted: Boolean) {
        permissionManagerWasEverCalled = true
        if (granted) {
            setState(viewState.copy(placeholderImages = PhonePlaceholder.PHONE_OR_CONTACT))
            viewModelScope.launch { loadContacts() }
        } else {
            userRejectedContactsPermission()
        }
    }

    override fun getBanksState() = viewState.banks

    override fun setBanksState(state: Resource<List<ListContentData.Bank>>) = setState(viewState.copy(banks = state))

    class Analytics(private val reporter: IdempotencyTokenManager) {
        fun reportBankClick(bankId: String, position: Int) =
            reporter.reportEvent("transfer.phone.bank_clicked", mapOf("bank_id" to bankId, "position" to position))
    }
}

private val PROJECTION = arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER)

/** The phones of the user's contacts, each once, with the contact's name, as [row] makes them. */
internal suspend fun <T> ContentResolver.readContactPhones(row: (PhoneNumberEntry, String?) -> T): Result<List<T>> = withContext(Dispatchers.IO) {
    runCatching {
        query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null, null)?.use { cursor ->
            generateSequence { cursor.takeIf { it.moveToNext() } }.mapNotNull {
                PhoneNumberEntry.parse(it.getString(1).orEmpty())?.let { phone -> phone to it.getString(0) }
            }.distinctBy { it.first.normalized }.map { (phone, name) -> row(phone, name) }.toList()
        }.orEmpty()
    }
}
