package banklist

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.yandex.bank.feature.transfer.internal.screens.phone.adapter.ListContentData
import imagesource.ImageSource

/** A row of the transfer's phone list: a bank, a contact or an action ([titleRes] names it), as the row shows it. */
internal data class BankItem(
    val contentData: ListContentData,
    val title: String,
    val description: String?,
    val image: ImageSource,
    @DrawableRes val icon: Int?,
    val isEnabled: Boolean,
    val isDefaultState: Boolean,
    val isCheckingState: Boolean,
    @StringRes val titleRes: Int? = null,
) {
    val data get() = contentData

    /** What the row stands for, whatever its state. */
    val key: Any get() = when (contentData) {
        is ListContentData.Bank -> contentData.bank.bankId
        is ListContentData.Contact -> contentData.phone.normalized
        else -> contentData
    }
}
