package transfer

import agreements.AgreementSummaryEntity
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.TransferButtonEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.PhoneInputSource

/** A top-up of the form's account from another of the user's accounts ([sourceAgreementId]). */
data class SelfTopupPayloadEntity(val sourceAgreementId: String, val title: String, val description: String?, val themedImageUrlEntity: ThemedImageUrlEntity)

/** A transfer from the form's account to another of the user's accounts ([targetAgreementId]). */
data class SelfTransferPayload(val targetAgreementId: String, val title: String, val description: String?, val themedImageUrlEntity: ThemedImageUrlEntity)

/** The receiver a form opens with, chosen by the server, and the button it stands for. */
internal sealed interface ButtonSource {
    val targetButton: TransferButtonEntity

    data class SelfTransferPrerequisite(
        val payload: AgreementSummaryEntity,
        val selectedItemId: String?,
        override val targetButton: TransferButtonEntity
    ) : ButtonSource

    data class SelfTopupPrerequisite(
        val payload: AgreementSummaryEntity,
        val selectedItemId: String?,
        override val targetButton: TransferButtonEntity
    ) : ButtonSource

    data class PhoneTransferPrerequisite(
        val payload: PhoneTransferPayload,
        override val targetButton: TransferButtonEntity,
        val phoneInputSource: PhoneInputSource
    ) : ButtonSource {
        data class PhoneTransferPayload(
            val bankId: String,
            val phone: String,
            val recipientName: String,
            val checkRequestId: String?,
            val bankLogo: ThemedImageUrlEntity,
            val bankName: String?
        )
    }
}
