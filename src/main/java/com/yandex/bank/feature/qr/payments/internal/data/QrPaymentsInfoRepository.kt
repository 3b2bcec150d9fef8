/*
 * Fetches QR payment details and payment checks from QrPaymentsApi and maps the network DTOs into
 * domain entities for the payment screens. getQrPaymentsInfo picks the V3 or V2 endpoint by a
 * remote-config flag, then hands the response to toPaymentInfoV3 or toPaymentInfoV2, each of which
 * fills the data, error and status of one PaymentInfo. checkPayment maps its response through
 * mapDataWithStatus with toCheckEntity. The qrcScanId given at construction is fixed for the
 * instance and is sent as the source of every payment-info request, which is why the nested
 * factory takes it per created repository.
 */
package com.yandex.bank.feature.qr.payments.internal.data

import com.yandex.bank.core.common.data.network.dto.toThemedImageUrlEntity
import com.yandex.bank.core.transfer.utils.domain.entities.toEntity
import com.yandex.bank.core.utils.dto.DataWithStatusResponse
import com.yandex.bank.core.utils.dto.mapDataWithStatus
import com.yandex.bank.core.utils.ext.executeRequest as runResponse
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.qr.payments.api.data.AgreementEntity
import com.yandex.bank.feature.qr.payments.api.data.StatusEntity
import com.yandex.bank.feature.qr.payments.api.data.SubscriptionInfoEntity
import com.yandex.bank.feature.qr.payments.api.data.ToolbarEntity
import com.yandex.bank.feature.qr.payments.internal.network.QrPaymentsApi
import com.yandex.bank.feature.qr.payments.internal.network.dto.check.CheckPaymentDto
import com.yandex.bank.feature.qr.payments.internal.network.dto.check.CheckPaymentRequest
import com.yandex.bank.feature.qr.payments.internal.network.dto.info.AgreementDto
import com.yandex.bank.feature.qr.payments.internal.network.dto.info.GetPaymentInfoDtoV3
import com.yandex.bank.feature.qr.payments.internal.network.dto.info.GetPaymentInfoRequest
import com.yandex.bank.feature.qr.payments.internal.network.dto.info.GetPaymentInfoResponseV2
import com.yandex.bank.feature.qr.payments.internal.network.dto.info.GetPaymentInfoV3Request
import com.yandex.bank.feature.qr.payments.internal.network.dto.info.PaymentInfoDto
import com.yandex.bank.feature.qr.payments.internal.network.dto.info.QrPaymentInfoDto
import com.yandex.bank.feature.qr.payments.internal.network.dto.info.QrcSystemType
import com.yandex.bank.feature.qr.payments.internal.network.dto.info.QrcTypeDto
import com.yandex.bank.feature.qr.payments.internal.network.dto.info.SubscriptionInfoDto
import com.yandex.bank.feature.qr.payments.internal.screens.amount.domain.Cashback
import com.yandex.bank.feature.qr.payments.internal.screens.amount.domain.CheckEntity
import com.yandex.bank.feature.qr.payments.internal.screens.amount.domain.Tooltip
import agreementimage.toAgreementImageEntity
import results.BanksResult
import moneymapping.toMoneyEntity
import pageheader.toPageHeaderEntity
import qrpayments.AgreementIdProvider
import qrdependencies.RemoteConfig
import qrpaymentinfo.PaymentInfo
import qrpaymentinfo.PaymentInfoData
import qrpaymentinfo.QrPaymentsFailure
import widgets.toWidgetEntity

internal class QrPaymentsInfoRepository(
    private val api: QrPaymentsApi,
    private val agreementIdProvider: AgreementIdProvider,
    private val remoteConfig: RemoteConfig,
    private val qrcScanId: String
) {

    /**
     * The idempotencyToken is forwarded unchanged to whichever endpoint is called, and qrcLink is
     * passed on to the mappers, which store it in every data variant they build.
     */
    suspend fun getQrPaymentsInfo(qrcLink: String, idempotencyToken: String): Result<PaymentInfo> {
        return runResponse {
            // V3 needs no agreement id, V2 fetches it first
            if (remoteConfig.isGetPaymentInfoV3Enabled()) {
                val request = GetPaymentInfoV3Request(qrcLink, null, qrcScanId)
                return@runResponse api.getPaymentInfoV3(idempotencyToken, request).map {
                    it.toPaymentInfoV3(qrcLink)
                }
            }
            // If the provider fails, its failure is returned as the result and no V2 request is
            // sent; the labelled return leaves only the runResponse lambda, not the whole
            // function.
            val agreementId = agreementIdProvider.agreementId().getOrElse {
                return@runResponse Result.failure(it)
            }
            val request = GetPaymentInfoRequest(
                qrcLink = qrcLink,
                agreementId = agreementId,
                source = qrcScanId
            )
            api.getPaymentInfoV2(idempotencyToken, request).map {
                it.toPaymentInfoV2(qrcLink)
            }
        }
    }

    /**
     * A failed request result is passed through unchanged; only a successful response reaches
     * mapDataWithStatus, which is given toCheckEntity to map its data.
     */
    suspend fun checkPayment(
        request: CheckPaymentRequest,
        idempotencyToken: String
    ): Result<BanksResult<CheckEntity>> {
        return runResponse {
            api.checkPayment(idempotencyToken, request)
        }.fold(
            onSuccess = {
                mapDataWithStatus(it, ::toCheckEntity)
            },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * Cashback, limit widget and tooltip stay null when the DTO lacks them. Their images are built
     * with a null second argument, unlike the merchant logo mappings below, which pass the plain
     * logo there.
     */
    private fun toCheckEntity(data: CheckPaymentDto): CheckEntity {
        return CheckEntity(
            cashback = data.cashback?.let {
                Cashback(it.label, it.amount, it.title, it.image.toThemedImageUrlEntity(null))
            },
            checkId = data.checkId,
            limitWidget = data.limitWidget?.toEntity(),
            tooltip = data.tooltip?.let {
                Tooltip(it.title, it.action, it.actionText, it.actionImage.toThemedImageUrlEntity(null))
            },
            isPaymentAllowed = data.isPaymentAllowed
        )
    }

    private fun DataWithStatusResponse<GetPaymentInfoDtoV3>.toPaymentInfoV3(
        qrcLink: String
    ): PaymentInfo {
        // Data ends up null when there is no successData, when qrcType is UNKNOWN, or when the
        // nested DTO for the chosen type is missing; for example an SBP PAYMENT whose payment
        // field is null gives null data.
        val paymentInfoData = successData?.let {
            when (it.qrcType) {
                QrcSystemType.UNKNOWN -> null
                QrcSystemType.SBP -> {
                    it.sbpPaymentInfo?.let { qrSbpPaymentInfoDto ->
                        when (qrSbpPaymentInfoDto.qrcType) {
                            QrcTypeDto.PAYMENT -> qrSbpPaymentInfoDto.payment?.toPaymentInfoEntity(
                                qrcLink
                            )
                            // A subscription needs subscriptionInfo to be present; its totalAmount
                            // may still be null when the payment or its money is absent.
                            QrcTypeDto.SUBSCRIPTION -> qrSbpPaymentInfoDto.subscriptionInfo?.let { subscriptionInfoDto ->
                                PaymentInfoData.Subscription(
                                    totalAmount = qrSbpPaymentInfoDto.payment?.money?.toMoneyEntity(),
                                    subscriptionInfo = subscriptionInfoDto.toSubscriptionInfoEntity(),
                                    qrcLink = qrcLink,
                                    redirectLink = qrSbpPaymentInfoDto.redirectLink
                                )
                            }
                        }
                    }
                }
                // Sber payments are dropped unless enabled in the remote config
                QrcSystemType.SBER -> it.sberPaymentInfo?.paymentInfo?.toPaymentInfoEntity(
                    qrcLink
                ).takeIf {
                    // takeIf is checked after the mapping, so the Sber DTO is still mapped when
                    // the flag is off, and the result is then replaced with null.
                    remoteConfig.isSberEnabled()
                }
            }
        }
        return PaymentInfo(
            data = paymentInfoData,
            error = failData?.let {
                QrPaymentsFailure(
                    title = it.title,
                    message = it.description,
                    supportUrl = it.supportUrl
                )
            },
            status = when (status) {
                // Error and data are built independently of this status, so both may be set at
                // once. Only a SUCCESS envelope whose inner status is SUCCESS or PROCESSING avoids
                // FAILED; a SUCCESS envelope with a null inner status maps to FAILED.
                DataWithStatusResponse.Status.SUCCESS -> {
                    when (successData?.status) {
                        GetPaymentInfoDtoV3.Status.SUCCESS -> StatusEntity.SUCCESS
                        GetPaymentInfoDtoV3.Status.PROCESSING -> StatusEntity.PROCESSING
                        GetPaymentInfoDtoV3.Status.UNKNOWN,
                        null -> StatusEntity.FAILED
                    }
                }
                DataWithStatusResponse.Status.FAIL,
                DataWithStatusResponse.Status.UNKNOWN -> StatusEntity.FAILED
            }
        )
    }

    /**
     * Unlike V3, this response has no payment-system switch: it is read directly as payment or
     * subscription, and the error is taken from failData.error and given to the single-argument
     * QrPaymentsFailure constructor.
     */
    private fun GetPaymentInfoResponseV2.toPaymentInfoV2(
        qrcLink: String
    ): PaymentInfo {
        return PaymentInfo(
            data = successData?.let {
                when (it.qrcType) {
                    QrcTypeDto.PAYMENT -> it.payment?.toPaymentData(qrcLink)
                    // When subscriptionInfo is missing the data is null even if the status below
                    // is SUCCESS.
                    QrcTypeDto.SUBSCRIPTION -> it.subscriptionInfo?.toSubscriptionInfoEntity()?.let { subscriptionInfo ->
                        PaymentInfoData.Subscription(
                            totalAmount = it.payment?.money?.toMoneyEntity(),
                            subscriptionInfo = subscriptionInfo,
                            qrcLink = qrcLink,
                            redirectLink = it.redirectLink
                        )
                    }
                }
            },
            error = failData?.error?.let {
                QrPaymentsFailure(it)
            },
            status = when (status) {
                // The three V2 statuses map one to one, with no UNKNOWN or null case to handle.
                GetPaymentInfoResponseV2.Status.SUCCESS -> StatusEntity.SUCCESS
                GetPaymentInfoResponseV2.Status.FAILED -> StatusEntity.FAILED
                GetPaymentInfoResponseV2.Status.PROCESSING -> StatusEntity.PROCESSING
            }
        )
    }

    /**
     * Builds the Payment variant, used only by the V2 path; merchant.logo and header.image are
     * passed as the second argument of the themed image mappings, and the toolbar is built from
     * the response header.
     */
    private fun PaymentInfoDto.toPaymentData(
        qrcLink: String
    ) = PaymentInfoData.Payment(
        totalAmount = money?.toMoneyEntity(),
        message = message,
        widgets = widgets.map { it.toWidgetEntity() },
        title = merchant.title,
        description = merchant.description,
        logo = merchant.themedLogo.toThemedImageUrlEntity(merchant.logo),
        qrcLink = qrcLink,
        toolbar = ToolbarEntity(
            header.title,
            header.description,
            header.themedImage.toThemedImageUrlEntity(header.image)
        )
    )

    /**
     * A null agreements list becomes an empty list and the sheet title is wrapped as a constant
     * Text, so consumers never deal with null for the list.
     */
    fun SubscriptionInfoDto.toSubscriptionInfoEntity() = SubscriptionInfoEntity(
        title = title,
        description = description,
        logo = themedLogo.toThemedImageUrlEntity(logo),
        agreementsSheetTitle = agreementsSheetTitle?.let { Text.constant(it) },
        agreements = agreements?.map { it.toAgreementEntity() } ?: emptyList()
    )

    /**
     * Only the image is optional here; the other fields are copied as they are.
     */
    fun AgreementDto.toAgreementEntity() = AgreementEntity(
        agreementId = agreementId,
        title = title,
        description = description,
        image = image?.toAgreementImageEntity()
    )

    /**
     * Builds the Qr variant, used in V3 for SBP payments and Sber payments. Here agreements are
     * mapped directly without a null fallback, and agreementsSheetTitle stays a raw value, unlike
     * the Text wrapping in toSubscriptionInfoEntity.
     */
    fun QrPaymentInfoDto.toPaymentInfoEntity(qrcLink: String) =
        PaymentInfoData.Qr(
            totalAmount = money?.toMoneyEntity(),
            message = message,
            title = merchant.title,
            description = merchant.description,
            logoUrl = merchant.themedLogo.toThemedImageUrlEntity(merchant.logo),
            agreements = agreements.map {
                it.toAgreementEntity()
            },
            agreementsScreenTitle = agreementsSheetTitle,
            qrcLink = qrcLink,
            header = header.toPageHeaderEntity()
        )

    /**
     * Callers supply only the scan id per created repository, so each scan gets its own instance
     * carrying that id.
     */
    interface QrPaymentsInfoRepositoryFactory {

        fun create(qrcScanId: String): QrPaymentsInfoRepository
    }
}
