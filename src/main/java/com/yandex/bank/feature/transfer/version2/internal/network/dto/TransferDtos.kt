/*
 * Gives the JSON shapes of the version 2 transfer calls for Moshi. Each class has
 * @JsonClass(generateAdapter = true), so Moshi's code generator writes its adapter, and each @Json
 * name is the property's wire key. Requests pick their kind with a GeneralTransferType and carry
 * one nullable block per kind; nothing in these classes checks that the block matching the type is
 * the one set. A non-null property without a default is required, so JSON missing it fails to
 * parse; nullable properties may be absent.
 */
package com.yandex.bank.feature.transfer.version2.internal.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.dto.HmacDto
import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.core.common.data.network.dto.Themes
import com.yandex.bank.core.transfer.utils.domain.dto.UnconditionalLimitWidgetDto
import com.yandex.bank.feature.transfer.internal.network.dto.transfer.AutoTopupWidgetDto

/** Asks for the transfer form of an agreement: its accounts, each with the ways money may go from it. */
@JsonClass(generateAdapter = true)
data class TransfersPageRequest(
    @Json(name = "agreement_id") val agreementId: String?,
    @Json(name = "direction") val transferDirectionType: TransferDirectionType,
    @Json(name = "prerequisite") val prerequisiteParam: PrerequisiteParam?,
    @Json(name = "scenario") val scenario: TransfersPageScenario?
) {
    enum class TransfersPageScenario { PHONE, SELF, REQUISITES }
}

/**
 * Has the same constants as the public TransferDirection. As a wire enum, its names are what the
 * server sees, so renaming one changes the JSON.
 */
enum class TransferDirectionType { TRANSFER, TOPUP }

/**
 * Chooses which per-kind block of PrerequisiteParam or TransferRequest applies. SELF goes with a
 * target agreement, SELF_TOPUP with a source one, and the two REQUISITES_ kinds have no
 * prerequisite block.
 */
enum class GeneralTransferType { PHONE, SELF, SELF_TOPUP, REQUISITES_PERSON, REQUISITES_LEGAL }

/** The receiver (or source) the form opens with, one kind set as [type] says. */
@JsonClass(generateAdapter = true)
data class PrerequisiteParam(
    @Json(name = "type") val type: GeneralTransferType,
    @Json(name = "self_transfer") val selfTransferPrerequisiteParam: SelfTransferPrerequisiteParam?,
    @Json(name = "self_topup") val selfTopupPrerequisiteParam: SelfTopupPrerequisiteParam?,
    @Json(name = "phone_transfer") val phoneTransferPrerequisiteParam: PhoneTransferPrerequisiteParam?
)

/**
 * Opens the form on a transfer into another of the user's agreements.
 */
@JsonClass(generateAdapter = true)
data class SelfTransferPrerequisiteParam(@Json(name = "target_agreement_id") val targetAgreementId: String)

/**
 * Opens the form on a top-up from another of the user's agreements.
 */
@JsonClass(generateAdapter = true)
data class SelfTopupPrerequisiteParam(@Json(name = "source_agreement_id") val sourceAgreementId: String)

/**
 * Opens the form on a phone transfer; both the phone and the receiving bank's id are required.
 */
@JsonClass(generateAdapter = true)
data class PhoneTransferPrerequisiteParam(@Json(name = "phone") val phone: String, @Json(name = "bank_id") val bankId: String)

/**
 * agreements is non-null, so a page without that key fails to parse, while an empty list parses.
 */
@JsonClass(generateAdapter = true)
data class TransfersPageDto(
    @Json(name = "title") val title: String?,
    @Json(name = "default_money_value") val defaultMoneyValue: Money?,
    @Json(name = "agreements_bottom_sheet_title") val agreementsBottomSheetTitle: String?,
    @Json(name = "agreements") val agreements: List<AgreementDto>
) {
    /**
     * One account on the form. Its buttons and its title are required; prerequisite, when present,
     * points at one of its buttons.
     */
    @JsonClass(generateAdapter = true)
    data class AgreementDto(
        @Json(name = "agreement_id") val id: String,
        @Json(name = "title") val title: String,
        @Json(name = "description") val description: String?,
        @Json(name = "themed_image") val themedImage: Themes<String>?,
        @Json(name = "agreement_sheet_description") val agreementSheetDescription: String?,
        @Json(name = "buttons") val buttons: List<ButtonDto>,
        @Json(name = "prerequisite") val prerequisite: PrerequisiteDto?
    )

    /**
     * enabled and isCommentFieldEnabled are required booleans. Every payload is nullable, and so
     * is itemsSheetPayload, the sheet of choices under the button.
     */
    @JsonClass(generateAdapter = true)
    data class ButtonDto(
        @Json(name = "id") val id: String,
        @Json(name = "title") val title: String,
        @Json(name = "hint") val hint: String?,
        @Json(name = "themed_image") val themedImage: Themes<String>?,
        @Json(name = "enabled") val enabled: Boolean,
        @Json(name = "action") val action: String?,
        @Json(name = "comment_field_enabled") val isCommentFieldEnabled: Boolean,
        @Json(name = "items_sheet") val itemsSheetPayload: ItemsSheetDto?,
        @Json(name = "self_transfer_payload") val selfTransferPayload: SelfTransferPayloadDto?,
        @Json(name = "self_topup_payload") val selfTopupPayload: SelfTopupPayloadDto?,
        @Json(name = "requisites_person_payload") val requisitesPersonTransferPayload: RequisitesPersonPayloadDto?,
        @Json(name = "requisites_legal_payload") val requisitesLegalTransferPayload: RequisitesLegalPayloadDto?
    )

    /**
     * Both the title and items are required, but items may be an empty list.
     */
    @JsonClass(generateAdapter = true)
    data class ItemsSheetDto(@Json(name = "title") val title: String, @Json(name = "items") val items: List<SheetItemDto>)

    /**
     * A sheet item can carry only the self transfer and self top-up payloads, not the requisites
     * ones.
     */
    @JsonClass(generateAdapter = true)
    data class SheetItemDto(
        @Json(name = "id") val id: String,
        @Json(name = "title") val title: String,
        @Json(name = "description") val description: String?,
        @Json(name = "themed_image") val themedImage: Themes<String>?,
        @Json(name = "action") val action: String?,
        @Json(name = "self_transfer_payload") val selfTransferPayload: SelfTransferPayloadDto?,
        @Json(name = "self_topup_payload") val selfTopupPayload: SelfTopupPayloadDto?
    )

    /**
     * Every field of a person's requisites has required rules, including middle_name, even though
     * the request's middleName is nullable.
     */
    @JsonClass(generateAdapter = true)
    data class RequisitesPersonPayloadDto(@Json(name = "validation") val validation: Validation) {
        @JsonClass(generateAdapter = true)
        data class Validation(
            @Json(name = "payment_purpose") val paymentPurpose: RequisiteFieldValidatorDto,
            @Json(name = "account_number") val accountNumber: RequisiteFieldValidatorDto,
            @Json(name = "middle_name") val middleName: RequisiteFieldValidatorDto,
            @Json(name = "first_name") val firstName: RequisiteFieldValidatorDto,
            @Json(name = "last_name") val lastName: RequisiteFieldValidatorDto,
            @Json(name = "bic") val bic: RequisiteFieldValidatorDto
        )
    }

    /**
     * A legal receiver is checked by INN and legal name in place of a person's names.
     */
    @JsonClass(generateAdapter = true)
    data class RequisitesLegalPayloadDto(@Json(name = "validation") val validation: Validation) {
        @JsonClass(generateAdapter = true)
        data class Validation(
            @Json(name = "payment_purpose") val paymentPurpose: RequisiteFieldValidatorDto,
            @Json(name = "account_number") val accountNumber: RequisiteFieldValidatorDto,
            @Json(name = "inn") val inn: RequisiteFieldValidatorDto,
            @Json(name = "bic") val bic: RequisiteFieldValidatorDto,
            @Json(name = "legal_name") val legalName: RequisiteFieldValidatorDto
        )
    }

    /** The receiver the form opens with, pointing at the agreement's button (and sheet item) it stands for. */
    @JsonClass(generateAdapter = true)
    data class PrerequisiteDto(
        @Json(name = "reference_to_button") val referenceToButton: ReferenceDto,
        @Json(name = "self_transfer_payload") val selfTransferPayload: SelfTransferPayloadDto?,
        @Json(name = "self_topup_payload") val selfTopupPayload: SelfTopupPayloadDto?,
        @Json(name = "phone_transfer_payload") val phoneTransferPayload: PhonePayloadDto?
    )

    /**
     * buttonRefId is required. itemRefId is nullable, for a reference to the button alone.
     */
    @JsonClass(generateAdapter = true)
    data class ReferenceDto(@Json(name = "button_ref_id") val buttonRefId: String, @Json(name = "item_ref_id") val itemRefId: String?)

    /**
     * bankId, receiverPhone and title are required; the check request id and the image may be
     * absent.
     */
    @JsonClass(generateAdapter = true)
    data class PhonePayloadDto(
        @Json(name = "bank_id") val bankId: String,
        @Json(name = "receiver_phone") val receiverPhone: String,
        @Json(name = "title") val title: String,
        @Json(name = "description") val description: String?,
        @Json(name = "check_request_id") val checkRequestId: String?,
        @Json(name = "image") val image: Themes<String>?
    )
}

/**
 * Differs from SelfTopupPayloadDto only in naming the target agreement rather than the source.
 */
@JsonClass(generateAdapter = true)
data class SelfTransferPayloadDto(
    @Json(name = "target_agreement_id") val targetAgreementId: String,
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String?,
    @Json(name = "themed_image") val themedImage: Themes<String>?
)

@JsonClass(generateAdapter = true)
data class SelfTopupPayloadDto(
    @Json(name = "source_agreement_id") val sourceAgreementId: String,
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String?,
    @Json(name = "themed_image") val themedImage: Themes<String>?
)

/** The patterns a requisites field must match while typed ([input]) and once left ([unfocus]), each with its hint. */
@JsonClass(generateAdapter = true)
data class RequisiteFieldValidatorDto(
    @Json(name = "input") val input: List<Regex>,
    @Json(name = "unfocus") val unfocus: List<Regex>
) {
    /**
     * Inside RequisiteFieldValidatorDto this class shadows Kotlin's Regex, so input and unfocus
     * hold these pairs of a pattern string and its hint. The pattern is never compiled here.
     */
    @JsonClass(generateAdapter = true)
    data class Regex(@Json(name = "regex") val regex: String, @Json(name = "hint") val hint: String)
}

/** One transfer of [type], its kind's fields set. */
@JsonClass(generateAdapter = true)
data class TransferRequest(
    @Json(name = "type") val type: GeneralTransferType,
    @Json(name = "phone_transfer") val phoneTransfer: PhoneTransferRequest? = null,
    @Json(name = "self_topup") val selfTopup: SelfTopupRequest? = null,
    @Json(name = "self_transfer") val selfTransfer: SelfTransferRequest? = null,
    @Json(name = "requisites_legal") val requisitesLegal: RequisitesLegalTransferRequest? = null,
    @Json(name = "requisites_person") val requisitesPerson: RequisitesPersonTransferRequest? = null,
    @Json(name = "return_url") val returnUrl: String? = null
)

/**
 * phone, payeeId, amount and bankId are required; name, comment and incomeTransferType may be
 * null.
 */
@JsonClass(generateAdapter = true)
data class PhoneTransferRequest(
    @Json(name = "phone") val phone: String,
    @Json(name = "name") val name: String?,
    @Json(name = "payee_id") val payeeId: String,
    @Json(name = "money") val amount: Money,
    @Json(name = "comment") val comment: String?,
    @Json(name = "bank_id") val bankId: String,
    @Json(name = "income_transfer_type") val incomeTransferType: String?
)

/**
 * Has the same fields as SelfTransferRequest in another order. The wire keys, not the order,
 * decide the JSON.
 */
@JsonClass(generateAdapter = true)
data class SelfTopupRequest(
    @Json(name = "sender_payment_method_id") val senderPaymentMethodId: String,
    @Json(name = "payee_id") val payeeId: String,
    @Json(name = "money") val amount: Money
)

@JsonClass(generateAdapter = true)
data class SelfTransferRequest(
    @Json(name = "payee_id") val payeeId: String,
    @Json(name = "sender_payment_method_id") val senderPaymentMethodId: String,
    @Json(name = "money") val amount: Money
)

/**
 * requisitesHash is required beside the raw fields, and amountControlToken is nullable.
 */
@JsonClass(generateAdapter = true)
data class RequisitesLegalTransferRequest(
    @Json(name = "payee_id") val payeeId: String,
    @Json(name = "money") val amount: Money,
    @Json(name = "bank_id") val bankId: String,
    @Json(name = "requisites_hash") val requisitesHash: String,
    @Json(name = "organization_name") val organizationName: String,
    @Json(name = "inn") val inn: String,
    @Json(name = "is_goods") val isGoods: Boolean,
    @Json(name = "amount_control_token") val amountControlToken: String?
)

/**
 * Mirrors the legal request with a person's names; only middleName and amountControlToken may be
 * null.
 */
@JsonClass(generateAdapter = true)
data class RequisitesPersonTransferRequest(
    @Json(name = "payee_id") val payeeId: String,
    @Json(name = "money") val amount: Money,
    @Json(name = "bank_id") val bankId: String,
    @Json(name = "requisites_hash") val requisitesHash: String,
    @Json(name = "first_name") val firstName: String,
    @Json(name = "last_name") val lastName: String,
    @Json(name = "middle_name") val middleName: String?,
    @Json(name = "amount_control_token") val amountControlToken: String?
)

/**
 * otp is a required string, so the body always carries one, even an empty one.
 */
@JsonClass(generateAdapter = true)
data class TransferConfirmRequest(@Json(name = "request") val request: TransferRequest, @Json(name = "otp") val otp: String)

/**
 * Version 2 adds the required hmac to the same body as TransferConfirmRequest.
 */
@JsonClass(generateAdapter = true)
data class TransferConfirmVersion2Request(
    @Json(name = "request") val request: TransferRequest,
    @Json(name = "otp") val otp: String,
    @Json(name = "hmac") val hmac: HmacDto
)

/**
 * status is required. requestId is nullable, so a confirmation may come without the key that
 * TransferGetResultRequest needs.
 */
@JsonClass(generateAdapter = true)
data class TransferConfirmResponseDto(
    @Json(name = "status") val status: TransferStatusDto,
    @Json(name = "title") val title: String?,
    @Json(name = "description") val description: String?,
    @Json(name = "request_id") val requestId: String?
)

/**
 * The single key that the result call sends.
 */
@JsonClass(generateAdapter = true)
data class TransferGetResultRequest(@Json(name = "request_id") val requestId: String)

/**
 * resultPage is required here but nullable in CheckTransferDto; widgets may be absent.
 */
@JsonClass(generateAdapter = true)
data class TransferGetResultDto(
    @Json(name = "status") val status: TransferStatusDto,
    @Json(name = "result_page") val resultPage: TransferResultPageDto,
    @Json(name = "widgets") val widgets: List<AutoTopupWidgetDto>?
)

/**
 * Its shape matches TransferResultPageEntity, but here the page's image and the header's image are
 * nullable, while the entity requires both.
 */
@JsonClass(generateAdapter = true)
data class TransferResultPageDto(
    @Json(name = "header") val header: Header,
    @Json(name = "message") val message: String?,
    @Json(name = "image") val image: Themes<String>?,
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String?,
    @Json(name = "comment") val comment: String?
) {
    @JsonClass(generateAdapter = true)
    data class Header(
        @Json(name = "title") val title: String,
        @Json(name = "description") val description: String?,
        @Json(name = "image") val image: Themes<String>?
    )
}

/** The server's check of a transfer before it is confirmed: whether it may go, its fee, limits and result page. */
@JsonClass(generateAdapter = true)
data class CheckTransferDto(
    @Json(name = "fee") val fee: String?,
    @Json(name = "limit_widget") val limitWidget: UnconditionalLimitWidgetDto?,
    @Json(name = "result_page") val resultPage: TransferResultPageDto?,
    @Json(name = "tooltip") val tooltip: String?,
    @Json(name = "tooltip_action") val tooltipAction: String?,
    @Json(name = "tooltip_action_text") val tooltipActionText: String?,
    @Json(name = "tooltip_action_image") val tooltipActionImage: Themes<String>?,
    @Json(name = "transfer_allowed") val transferAllowed: Boolean,
    @Json(name = "check_id") val checkId: String,
    @Json(name = "transfer_id") val transferId: String?
)

/**
 * Looks banks up by a BIC alone.
 */
@JsonClass(generateAdapter = true)
data class GetBanksByBicRequest(@Json(name = "bic") val bic: String)

/**
 * Both keys are nullable, so an empty object parses; a Bank needs only its title.
 */
@JsonClass(generateAdapter = true)
data class GetBanksByBicDto(@Json(name = "error_hint") val errorHint: String?, @Json(name = "banks") val banks: List<Bank>?) {
    @JsonClass(generateAdapter = true)
    data class Bank(@Json(name = "title") val title: String, @Json(name = "themed_image") val themedImage: Themes<String>?)
}

/**
 * numberType is a plain String, not an enum, so any value it holds goes to the server unchecked.
 */
@JsonClass(generateAdapter = true)
data class CheckAccountBicRequest(@Json(name = "number") val number: String, @Json(name = "number_type") val numberType: String)

/**
 * Each error is nullable and stands apart from the other, so either can come alone.
 */
@JsonClass(generateAdapter = true)
data class CheckAccountBicDto(
    @Json(name = "account_number_error") val accountNumberError: String?,
    @Json(name = "bic_error") val bicError: String?
)
