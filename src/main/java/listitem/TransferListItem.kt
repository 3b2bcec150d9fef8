package listitem

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.adapter.TransferListItemData
import imagesource.ImageSource

/** A row of version 2's phone step or bank list: a bank (its check's [iconRes] and [isLoading]), a phone or an action ([titleRes] names it). */
internal data class TransferListItem(
    val source: TransferListItemData,
    val bank: String,
    val subtitle: String?,
    val icon: ImageSource,
    @DrawableRes val iconRes: Int?,
    val isEnabled: Boolean,
    val showArrow: Boolean,
    val isLoading: Boolean,
    @StringRes val titleRes: Int? = null,
)
