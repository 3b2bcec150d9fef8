package closestate

import com.yandex.bank.core.utils.text.Text

/** The close screen's texts as the link gave them, and whether the close is running. */
internal data class SavingsAccountCloseState(
    val title: String?,
    val subtitle: String?,
    val imageUrl: String?,
    val actionButtonTitle: String?,
    val secondaryButtonTitle: String?,
    val showSecondary: Boolean?,
    val isActionButtonProgressLoading: Boolean = false,
)

internal data class SavingsAccountCloseViewState(
    val title: Text,
    val subtitle: Text,
    val actionButtonTitle: Text,
    val secondaryButtonTitle: Text?,
    val isActionButtonProgressLoading: Boolean,
)
