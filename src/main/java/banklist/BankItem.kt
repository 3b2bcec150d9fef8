package banklist

import androidx.annotation.DrawableRes
import com.yandex.bank.feature.transfer.internal.screens.phone.adapter.ListContentData
import imagesource.ImageSource

/** A row of the transfer's phone list: a bank, a contact or an action, as the row shows it. */
internal data class BankItem(
    val contentData: ListContentData,
    val title: String,
    val description: String?,
    val image: ImageSource,
    @DrawableRes val icon: Int?,
    val isEnabled: Boolean,
    val isDefaultState: Boolean,
    val isCheckingState: Boolean,
) {
    val data get() = contentData

    /** What the row stands for, whatever its state. */
    val key: Any get() = when (contentData) {
        is ListContentData.Bank -> contentData.bank.bankId
        is ListContentData.Contact -> contentData.phone.normalized
        else -> contentData
    }
}
