package com.yandex.bank.feature.transfer.version2.internal.screens.phone

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.core.transfer.utils.domain.entities.PhoneNumberEntry
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.internal.screens.phone.presentation.PhonePlaceholder
import com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation.TransferSelectedBankEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.adapter.TransferListItemData
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.LoadableInput
import com.yandex.bank.widgets.common.ToolbarView
import resource.Resource

/** The views of layout/bank_sdk_transfer2_phone_input. */
internal class TransferPhoneInputBinding(
    private val rootView: ConstraintLayout,
    val errors: ErrorView,
    val phoneInput: LoadableInput,
    val recycler: RecyclerView,
    val toolbar: ToolbarView,
) : ViewBinding {
    override fun getRoot() = rootView
}

/**
 * Version 2's phone step: the text typed and the phone it makes ([phoneEntry]) with that phone's banks (null until a
 * phone is chosen), each with its check; without a phone, the contacts the text finds.
 */
internal data class TransferPhoneInputState(
    val phoneInput: String = "",
    val phoneEntry: PhoneNumberEntry? = null,
    val banks: Resource<List<TransferListItemData.BankWithAction>>? = null,
    val contacts: Resource<List<TransferListItemData.PhoneItem>> = Resource.Loading(),
    val phonePlaceholder: PhonePlaceholder = PhonePlaceholder.PHONE_ONLY,
    val waitingForSoftInput: Boolean = false,
)

/** What the phone step shows. */
internal data class TransferPhoneInputViewState(
    val items: List<Any>,
    val itemAnimatorEnable: Boolean,
    val phoneInput: String,
    val isPhoneInputEnabled: Boolean,
    val phoneInputHint: Text?,
    val phoneInputTitle: Text?,
    val tryToWaitForSoftInputManager: Boolean,
    val errors: ErrorView.State?,
    val toolbarState: ToolbarView.State,
)

internal sealed interface TransferPhoneInputSideEffect : com.yandex.bank.core.mvp.SideEffect {
    /** [byUser]: the user tapped the contacts row. */
    data class RequestContacts(val byUser: Boolean) : TransferPhoneInputSideEffect
    data class ShowError(val title: String?, val subtitle: String?) : TransferPhoneInputSideEffect
    data class BankSelected(val entity: TransferSelectedBankEntity, val source: PhoneInputSource) : TransferPhoneInputSideEffect
    object RequestFocus : TransferPhoneInputSideEffect
    object ClearFocus : TransferPhoneInputSideEffect
    object Close : TransferPhoneInputSideEffect
}
