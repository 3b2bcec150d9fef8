package com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities

import android.os.Parcelable
import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.feature.deeplink.api.Deeplink
import kotlinx.parcelize.Parcelize
import transfer.ButtonSource
import transfer.SelfTopupPayloadEntity
import transfer.SelfTransferPayload

/** The transfer form's page: the user's accounts money may go from, each with its ways to send it. */
internal data class TransferPageEntity(
    val accounts: List<AccountPayload>,
    val defaultMoneyValue: Money?,
    val agreementsBottomSheetTitle: String?,
    val title: String?
)

/** One of the user's accounts on the form, its receivers' buttons, and the receiver the form opens with. */
internal data class AccountPayload(
    val id: String,
    val title: String,
    val subtitle: String?,
    val image: ThemedImageUrlEntity,
    val agreementSheetTitle: String?,
    val buttons: List<TransferButtonEntity>,
    val prerequisite: AgreementPrerequisiteEntity?
)

/** A way to send money from an account: its link ([deeplink]) and the payload of its kind. */
internal data class TransferButtonEntity(
    val id: String,
    val title: String,
    val subtitle: String?,
    val image: ThemedImageUrlEntity,
    val isEnabled: Boolean,
    val deeplink: Deeplink?,
    val isCommentEnabled: Boolean,
    val itemsBottomSheet: BottomSheetEntity?,
    val selfTransferPayload: SelfTransferPayload?,
    val selfTopupPayload: SelfTopupPayloadEntity?,
    val moneyTransferPayload: RequisitesPersonTransferPayloadEntity?,
    val organizationTransferPayload: RequisitesLegalTransferPayloadEntity?
)

internal data class BottomSheetEntity(val title: String, val items: List<BottomSheetItemEntity>)

internal data class BottomSheetItemEntity(
    val id: String,
    val selfTransferPayload: SelfTransferPayload?,
    val selfTopupPayload: SelfTopupPayloadEntity?,
    val title: String,
    val subtitle: String?,
    val image: ThemedImageUrlEntity,
    val buttonTitle: String?,
    val deeplink: Deeplink?
)

/** The receiver the form opens with: the button (and sheet item) it stands for. */
internal data class AgreementPrerequisiteEntity(
    val referenceButton: ReferenceToButtonEntity,
    val prerequisiteButtonSource: ButtonSource
)

internal data class ReferenceToButtonEntity(val buttonRefId: String, val itemRefId: String?)

/** Payload that holds only the validation rules for transfers to a person by requisites. */
@Parcelize
internal data class RequisitesPersonTransferPayloadEntity(val validation: RequisitesPersonTransferFieldsEntity) : Parcelable

@Parcelize
internal data class RequisitesPersonTransferFieldsEntity(
    val paymentPurpose: RequisiteFieldValidatorEntity,
    val accountNumber: RequisiteFieldValidatorEntity,
    val middleName: RequisiteFieldValidatorEntity,
    val firstName: RequisiteFieldValidatorEntity,
    val lastName: RequisiteFieldValidatorEntity,
    val bic: RequisiteFieldValidatorEntity
) : Parcelable
