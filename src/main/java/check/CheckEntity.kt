package check

import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.transfer.utils.domain.entities.UnconditionalLimitWidgetEntity
import com.yandex.bank.feature.transfer.version2.internal.entities.TransferResultPageEntity

/** The server's check of a transfer: whether it may go, its fee, the limit it meets, and the page its result shows. */
data class CheckEntity(
    val fee: String?,
    val limitWidget: UnconditionalLimitWidgetEntity?,
    val resultPageData: TransferResultPageEntity?,
    val tooltipText: String?,
    val tooltipBackgroundColor: String?,
    val tooltipButtonTextColor: String?,
    val tooltipButtonImage: ThemedImageUrlEntity,
    val transferAllowed: Boolean,
    val checkId: String,
    val transferId: String?
)
