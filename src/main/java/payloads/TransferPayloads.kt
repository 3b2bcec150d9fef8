package payloads

import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import deeplinks.TransferDeeplink

/** One of the user's accounts the form may send from. */
data class AccountPayload(val agreementId: String, val title: String, val subtitle: String?, val iconUrl: ThemedImageUrlEntity?)

/** A transfer to another of the user's accounts. */
data class SelfTransferPayload(
    val targetAgreementId: String,
    val targetTitle: String,
    val targetSubtitle: String?,
    val targetIconUrl: ThemedImageUrlEntity
)

/** A transfer from another of the user's accounts into the form's one. */
data class SourceTransferPayload(val agreementId: String, val title: String, val subtitle: String?, val iconUrl: ThemedImageUrlEntity?)

/** A row of a receiver's sheet: the link it opens and the payload of its kind. */
data class BottomSheetItemEntity(
    val deeplink: TransferDeeplink?,
    val sourceTransferPayload: SourceTransferPayload?,
    val selfTransferPayload: SelfTransferPayload?,
    val title: String,
    val subtitle: String?,
    val imageUrl: ThemedImageUrlEntity,
    val description: String?
)
