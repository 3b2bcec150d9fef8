/*
 * Holds the transfer's phone step as one immutable state and derives from it what the screen
 * shows: the hint, whether the error is visible, and the list rows. With a phone chosen, the rows
 * come from that phone's banks and their load state. Without one, the rows are either a single
 * request-contacts row or the loaded contacts narrowed by the typed text. The side effects are
 * one-off commands to the screen, kept outside that state.
 */
package phoneinput

import com.yandex.bank.core.transfer.utils.adapter.LoadingViewItem
import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity
import com.yandex.bank.core.transfer.utils.domain.entities.PhoneNumberEntry
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.internal.screens.phone.adapter.ListContentData
import com.yandex.bank.feature.transfer.internal.screens.phone.adapter.toListItem
import com.yandex.bank.feature.transfer.internal.screens.phone.presentation.PhonePlaceholder
import com.yandex.bank.widgets.common.bottomsheet.BottomSheetDialogView
import resource.Resource
import ru.yandex.mobile.gasstations.R

/**
 * The phone step of a transfer: the text typed, the phone chosen and, for it, its banks (each with the state of its
 * check); without a phone, the contacts the text finds.
 */
internal data class TransferPhoneInputViewState(
    val filter: String = "",
    val selectedPhone: PhoneNumberEntry? = null,
    val contacts: Resource<List<ListContentData.Contact>> = Resource.Loading(),
    val banks: Resource<List<ListContentData.Bank>> = Resource.Loading(),
    val placeholderImages: PhonePlaceholder = PhonePlaceholder.PHONE_ONLY,
    val animateOnStart: Boolean = false,
    val requestFilterFocus: Boolean = false,
) {
    /**
     * The placeholder text stays the same in every state.
     */
    val placeholder: Text get() = Text.Resource(R.string.bank_sdk_transfer_phone_placeholder)

    /**
     * Only PHONE_OR_CONTACT mode gets its own hint; any other mode reuses the placeholder string.
     */
    val hint: Text get() = Text.Resource(
        if (placeholderImages == PhonePlaceholder.PHONE_OR_CONTACT) R.string.bank_sdk_transfer_phone_hint else R.string.bank_sdk_transfer_phone_placeholder
    )

    /**
     * A bank error shows only while a phone is chosen; a contacts error never sets this.
     */
    val isErrorVisible: Boolean get() = selectedPhone != null && banks is Resource.Error

    /**
     * The first matching branch wins, so a chosen phone hides the contacts even after they have
     * loaded.
     */
    val screenContentItems: List<Any> get() = when {
        // Loaded banks end with an OtherBanks row, and loading shows one loading row. On error the
        // list is empty and isErrorVisible is true.
        selectedPhone != null -> when (val banks = banks) {
            is Resource.Success -> (banks.data + ListContentData.OtherBanks).map { it.toListItem() }
            is Resource.Loading -> listOf(LoadingViewItem)
            is Resource.Error -> emptyList()
        }
        // Otherwise only loaded contacts are listed. One stays if the text is blank, if its name
        // contains the text ignoring case, or if the text's digits appear in its normalized phone:
        // typing "+7 912" keeps a phone containing "7912".
        placeholderImages == PhonePlaceholder.PHONE_ONLY -> listOf(ListContentData.RequestContacts.toListItem())
        else -> (contacts as? Resource.Success)?.data.orEmpty()
            .filter { filter.isBlank() || it.contact.orEmpty().contains(filter, ignoreCase = true) || filter.filter(Char::isDigit).let { digits -> digits.isNotEmpty() && it.phone.normalized.contains(digits) } }
            .map { it.toListItem() }
    }
}

internal sealed interface TransferPhoneInputSideEffect : com.yandex.bank.core.mvp.SideEffect {
    data class RequestContactsPermission(val userInitiated: Boolean) : TransferPhoneInputSideEffect
    data class SelectBank(val arguments: BottomSheetDialogView.State.Content, val bank: BankEntity) : TransferPhoneInputSideEffect
    object FocusPhoneInput : TransferPhoneInputSideEffect
    object ShowSbpInstruction : TransferPhoneInputSideEffect
}
