package transfer

import agreements.AgreementSummaryEntity
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.TransferButtonEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.PhoneInputSource
import com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation.MiddleNameEntity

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

    /** A transfer by requisites: the account's hash, the receiver's bank ([bic]) and the button it was chosen with. */
    sealed interface Requisites : ButtonSource {
        val fromCircleButton: TransferButtonEntity
        override val targetButton: TransferButtonEntity get() = fromCircleButton

        data class Legal(
            val requisitesHash: String,
            val bank: String,
            val beneficiaryName: String,
            val inn: String,
            val isGoods: Boolean,
            val amountControlToken: String?,
            val bic: String,
            override val fromCircleButton: TransferButtonEntity
        ) : Requisites

        data class Person(
            val requisitesHash: String,
            val bank: String,
            val firstName: String,
            val lastName: String,
            val middleName: MiddleNameEntity,
            val amountControlToken: String?,
            val bic: String,
            override val fromCircleButton: TransferButtonEntity
        ) : Requisites
    }
}
