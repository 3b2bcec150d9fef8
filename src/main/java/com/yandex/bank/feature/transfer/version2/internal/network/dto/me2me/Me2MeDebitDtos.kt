package com.yandex.bank.feature.transfer.version2.internal.network.dto.me2me

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.dto.Themes
import com.yandex.bank.core.transfer.utils.domain.dto.AgreementImageDto
import com.yandex.bank.core.transfer.utils.domain.dto.UnconditionalLimitWidgetDto
import com.yandex.bank.feature.qr.payments.internal.network.dto.info.HeaderDto
import com.yandex.bank.feature.transfer.internal.network.dto.bank.BankDto
import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransferStatusDto

/** The pull that another bank asks of the user's account, named by the link's [transferId] (its permission request). */
@JsonClass(generateAdapter = true)
internal data class TransferInfoMe2MeRequest(@Json(name = "permission_request_id") val transferId: String)

/** What the debit's confirmation shows: the pull, the accounts it may go to, and the result pages that follow. */
@JsonClass(generateAdapter = true)
internal data class Me2MeDebitInfoResponse(
    @Json(name = "debit_info") val debitInfo: Me2MeDebitDto,
    @Json(name = "agreements_sheet_title") val agreementsSheetTitle: String?,
    @Json(name = "agreements") val agreements: List<Me2MeAgreementDto>,
    @Json(name = "transfer_widget") val transferWidget: UnconditionalLimitWidgetDto?,
    @Json(name = "result_loader_page") val resultLoaderPage: Me2MeDebitResultPageDto,
    @Json(name = "undefined_result_page") val undefinedResultPage: Me2MeDebitResultPageDto,
    @Json(name = "header") val header: HeaderDto,
)

@JsonClass(generateAdapter = true)
data class ReceiverInfoDto(@Json(name = "phone") val phone: String, @Json(name = "name") val name: String)

/** One of the user's accounts that the pulled money may go to. */
@JsonClass(generateAdapter = true)
internal data class Me2MeAgreementDto(
    @Json(name = "agreement_id") val agreementId: String,
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String,
    @Json(name = "image") val image: AgreementImageDto?,
    @Json(name = "tooltip") val tooltip: String?,
    @Json(name = "tooltip_action") val tooltipAction: String?,
    @Json(name = "tooltip_action_text") val tooltipActionText: String?,
    @Json(name = "tooltip_action_image") val tooltipActionImage: Themes<String>?,
    @Json(name = "widget") val widget: UnconditionalLimitWidgetDto?,
)

@JsonClass(generateAdapter = true)
internal data class Me2MeDebitResultPageDto(
    @Json(name = "header") val header: HeaderDto,
    @Json(name = "bank_info") val bankInfo: BankDto,
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String,
)

/** The debit the confirmation started. */
@JsonClass(generateAdapter = true)
internal data class Me2MeDebitTransferIdDto(@Json(name = "transfer_id") val transferId: String)

@JsonClass(generateAdapter = true)
internal data class Me2MeDebitGetResultRequest(@Json(name = "transfer_id") val transferId: String)

/** How the debit went, with the offer to let the bank pull without asking next time ([widget]). */
@JsonClass(generateAdapter = true)
internal data class Me2MeDebitResultDto(
    @Json(name = "status") val status: TransferStatusDto,
    @Json(name = "title") val title: String?,
    @Json(name = "description") val description: String?,
    @Json(name = "widget") val widget: Me2MeDebitAutoPullWidgetDto?,
)

/** The bank whose auto-pulls the user allows or withdraws. */
@JsonClass(generateAdapter = true)
internal data class Me2MeDebitAutoPullRequest(@Json(name = "bank_id") val bankId: String)

/** The server's words on a changed auto-pull permission. */
@JsonClass(generateAdapter = true)
data class Me2MeDebitAutoPullResultDto(val description: String)
