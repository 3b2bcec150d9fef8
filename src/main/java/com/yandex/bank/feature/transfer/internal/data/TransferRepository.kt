/*
 * Wraps the transfers network API for the transfer feature: each suspend method builds a request
 * DTO, runs the call through apiCall and returns a kotlin.Result holding domain objects. A failed
 * call is returned unchanged as Result.failure through getOrElse, and most methods first log it
 * with Logger.d. Confirmation responses go either through TransferResultDataMapper directly or,
 * when two-factor confirmation is on, through processSecondAuthorization, which yields the Outcome
 * imported as ConfirmResult. The offerId that confirm and confirmSimplified need is what getFee
 * returns inside FeeResult.Fee. The methods keep no mutable state of their own; getTransferInfo
 * reads the agreement id from the DataManager cache.
 */
package com.yandex.bank.feature.transfer.internal.data

import com.yandex.bank.core.utils.outcome.Outcome as ConfirmResult
import bankmapping.toBank
import com.yandex.bank.core.common.data.network.dto.toThemedImageUrlEntity
import com.yandex.bank.core.transfer.utils.domain.entities.TransferStatus
import com.yandex.bank.core.utils.dto.processSecondAuthorization
import com.yandex.bank.sdk.network.apiCall
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.autotopup.api.domain.AutoTopupWidgetMapper
import com.yandex.bank.feature.transfer.api.entities.TransferInfo
import com.yandex.bank.feature.transfer.internal.network.dto.BankCheckResult
import com.yandex.bank.feature.transfer.internal.network.dto.CheckUserBankResponse
import com.yandex.bank.feature.transfer.internal.network.dto.transfer.TransferResult
import com.yandex.bank.feature.transfer.internal.network.dto.transfer.TransferResultWithId
import com.yandex.bank.feature.transfer.internal.screens.result.domain.TransferResultDataMapper
import com.yandex.bank.feature.transfer.internal.screens.result.domain.TransferStatusEntity
import dependencies.AgreementIdProvider
import dependencies.Config
import fee.FeeResult
import limits.toLimit
import logging.Logger
import reporting.reportFailure
import transferdata.DataManager
import userbank.CheckUserBankResult

/**
 * The API, config and mapper are the only collaborators; agreementIdProvider and dataManager serve
 * getTransferInfo alone.
 */
class TransferRepository(private val agreementIdProvider: AgreementIdProvider, private val api: com.yandex.bank.feature.transfer.internal.network.TransfersApi, private val config: Config, private val dataManager: DataManager, private val transferResultDataMapper: TransferResultDataMapper) {
    /**
     * Asks whether the receiver can be reached and maps the response status: PENDING becomes
     * Pending, FAIL becomes Fail carrying response.error, and SUCCESS needs a nested
     * bankCheckResult that is split into Found or NotFound.
     */
    public final suspend fun checkUserBank(senderId: kotlin.String, receiverId: kotlin.String, idempotencyToken: kotlin.String, money: com.yandex.bank.core.common.data.network.dto.Money?, comment: kotlin.String?): kotlin.Result<CheckUserBankResult> {
        val request = com.yandex.bank.feature.transfer.internal.network.dto.CheckUserBankRequest(senderId, receiverId, money, comment)
        val __result = apiCall {
            api.checkUserBank(idempotencyToken, request)
        }
        __result.onFailure {
            e -> Logger.d(e)
        }

        // The return leaves checkUserBank with the apiCall failure as it is, after it was logged
        // above.
        val response = __result.getOrElse {
            return Result.failure(it)
        }

        // runCatching turns any exception thrown while building the result objects into
        // Result.failure.
        return kotlin.runCatching {
            when (response.status) {
                CheckUserBankResponse.Status.PENDING -> {
                    CheckUserBankResult.Pending
                }
                CheckUserBankResponse.Status.SUCCESS -> {
                    val bankCheckResult = response.bankCheckResult
                    // A SUCCESS status without bank_check_result counts as a failure: it is
                    // reported, and the return exits checkUserBank from inside the inline
                    // runCatching block.
                    if (bankCheckResult == null) {
                        reportFailure("bank_check_result is null")
                        return Result.failure(Exception("bank_check_result is null"))
                    }
                    when (bankCheckResult.status) {
                        BankCheckResult.Status.FOUND -> {
                            // The header is optional, so the title is set only when one is
                            // present, and the image entity is built from possibly null
                            // themedImage and image values; the last constructor argument is
                            // always null here.
                            CheckUserBankResult.Found(bankCheckResult.receiverName, com.yandex.bank.core.transfer.utils.domain.entities.ResultScreenHeader(title = bankCheckResult.header?.title?.let { title -> Text.constant(title) }, image = com.yandex.bank.core.transfer.utils.domain.entities.ResultImage.Url(bankCheckResult.header?.themedImage.toThemedImageUrlEntity(bankCheckResult.header?.image))), null)
                        }
                        BankCheckResult.Status.NOT_FOUND -> {
                            CheckUserBankResult.NotFound(error = bankCheckResult.error)
                        }
                    }
                }
                CheckUserBankResponse.Status.FAIL -> {
                    CheckUserBankResult.Fail(message = response.error, header = null)
                }
            }
        }
    }

    /**
     * The hmacKey is wrapped in an HmacDto of version ONE. Which endpoint is used depends on
     * config.is2faEnabled, so with two-factor confirmation off, verificationToken and
     * idempotencyToken are never sent.
     */
    public final suspend fun confirm(offerId: kotlin.String, money: com.yandex.bank.core.common.data.network.dto.Money, comment: kotlin.String, payerId: kotlin.String, verificationToken: kotlin.String, idempotencyToken: kotlin.String, hmacKey: kotlin.String): kotlin.Result<ConfirmResult<TransferStatusEntity>> {
        val request = com.yandex.bank.feature.transfer.internal.network.dto.transfer.confirm.ConfirmRequest(offerId, money, comment, payerId, com.yandex.bank.core.common.data.network.dto.HmacDto(hmacKey, com.yandex.bank.core.common.data.network.dto.HmacDto.Version.ONE))
        if (!config.is2faEnabled) {
            val __result = apiCall {
                api.confirmWithout2fa(request)
            }

            val response = __result.getOrElse {
                return Result.failure(it)
            }

            // Without two-factor confirmation there is no further step, so the mapped status is
            // always wrapped in ConfirmResult.Success.
            val status = transferResultDataMapper.toTransferStatusEntity(response.result)
            return Result.success(ConfirmResult.Success(status))
        }
        else {
            val __result = apiCall {
                api.confirm(idempotencyToken, verificationToken, request)
            }

            val response = __result.getOrElse {
                return Result.failure(it)
            }

            return kotlin.runCatching {
                // This return leaves confirm directly with the Result that
                // processSecondAuthorization produces; runCatching only catches exceptions thrown
                // while that runs.
                return response.processSecondAuthorization { result: TransferResult ->
                    transferResultDataMapper.toTransferStatusEntity(result)
                }
            }
        }
    }

    /**
     * Sends no payer id and no HMAC, and the last request field is always null. Results go through
     * processSecondAuthorization, as in the two-factor branch of confirm.
     */
    public final suspend fun confirmSimplified(offerId: kotlin.String, comment: kotlin.String, money: com.yandex.bank.core.common.data.network.dto.Money, verificationToken: kotlin.String, idempotencyToken: kotlin.String): kotlin.Result<ConfirmResult<TransferStatusEntity>> {
        val request = com.yandex.bank.feature.transfer.internal.network.dto.transfer.confirm.simplified.ConfirmSimplifiedRequest(offerId, comment, money, null)
        val __result = apiCall {
            api.confirmSimplified(idempotencyToken, verificationToken, request)
        }

        val response = __result.getOrElse {
            return Result.failure(it)
        }

        return kotlin.runCatching {
            return response.processSecondAuthorization { result: TransferResultWithId ->
                TransferStatusEntity(status = when (result.status) {
                    TransferResultWithId.Status.SUCCESS -> TransferStatus.SUCCESS
                    TransferResultWithId.Status.PROCESSING -> TransferStatus.PROCESSING
                    TransferResultWithId.Status.FAILED -> TransferStatus.FAILED
                }, transferId = result.transferId, message = result.message, description = result.description, autoTopupWidget = if (transferResultDataMapper.config.isAutoTopupEnabled) {
                    result.widgets?.firstOrNull()?.let { autoTopupWidgetDto -> AutoTopupWidgetMapper.map(autoTopupWidgetDto) }
                }
                else {
                    null
                })
            }
        }
    }

    /**
     * Each bank DTO is converted with toBank, so an empty banks list gives an empty list, and
     * failures are logged and then passed through by map.
     */
    public final suspend fun getAllBanks(agreementId: kotlin.String): kotlin.Result<kotlin.collections.List<com.yandex.bank.core.common.domain.entities.Bank>> {
        val request = com.yandex.bank.feature.transfer.internal.network.dto.bank.GetAllBanksRequest(agreementId, null)
        val __result = apiCall {
            api.getAllBanks(request)
        }

        __result.onFailure {
            e -> Logger.d(e)
        }

        return __result.map {
            it.banks.map { bankDto -> bankDto.toBank() }
        }
    }

    /**
     * The amount is wrapped in a Money DTO. A response with no offerId means the amount breaks a
     * limit, and response.error gives the reason.
     */
    public final suspend fun getFee(agreementId: kotlin.String, amount: java.math.BigDecimal): kotlin.Result<FeeResult> {
        val request = com.yandex.bank.feature.transfer.internal.network.dto.fee.GetFeeRequest(agreementId, com.yandex.bank.core.common.data.network.dto.Money(amount))
        val __result = apiCall {
            api.getFee(request)
        }
        __result.onFailure {
            e -> Logger.d(e)
        }

        val response = __result.getOrElse {
            return Result.failure(it)
        }

        return Result.success(
            if (response.offerId == null) {
                // If offerId and error are both null, error() throws IllegalStateException; this
                // is not inside runCatching, so it leaves getFee as an exception instead of
                // Result.failure.
                FeeResult.LimitViolation(reason = response.error ?: error("Limit violation reason is missing"))
            }
            else {
                FeeResult.Fee(offerId = response.offerId, fee = response.fee)
            }
        )
    }

    public final suspend fun getStatus(transferId: kotlin.String): kotlin.Result<TransferStatusEntity> {
        val request = com.yandex.bank.feature.transfer.internal.network.dto.transfer.result.GetResultRequest(transferId)
        val __result = apiCall {
            api.getStatus(request)
        }

        val response = __result.getOrElse {
            return Result.failure(it)
        }

        // Widgets are wrapped for the mapper only when the response has them; otherwise the mapper
        // gets null.
        return Result.success(transferResultDataMapper.toTransferStatusEntity(response.result, if (response.widgets != null) {
            TransferResultDataMapper.Widgets(response.widgets)
        }
        else {
            null
        }))
    }

    /**
     * Works like getAllBanks, but the list is chosen by phone and search query, and the last
     * request field is null.
     */
    public final suspend fun getSuggestedBanks(phone: kotlin.String, query: kotlin.String): kotlin.Result<kotlin.collections.List<com.yandex.bank.core.common.domain.entities.Bank>> {
        val request = com.yandex.bank.feature.transfer.internal.network.dto.bank.GetSuggestedBanksRequest(phone, query, null)
        val __result = apiCall {
            api.getSuggestedBanks(request)
        }

        __result.onFailure {
            e -> Logger.d(e)
        }

        return __result.map {
            it.banks.map { bankDto -> bankDto.toBank() }
        }
    }

    public final suspend fun getTransferInfo(type: com.yandex.bank.core.transfer.utils.domain.entities.TransferType): kotlin.Result<TransferInfo> {
        // The cached agreement id is used first; the provider is only asked when it is missing.
        val agreementId = dataManager.cache.account.agreementId ?: agreementIdProvider.agreementId() ?: return Result.failure<TransferInfo>(IllegalStateException("agreementId null"))
        val request = com.yandex.bank.feature.transfer.internal.network.dto.info.GetTransferInfoRequest(agreementId, type.value)
        val __result = apiCall {
            api.getTransferInfo(request)
        }

        __result.onFailure {
            e -> Logger.d(e)
        }

        val info = __result.getOrElse {
            return Result.failure(it)
        }

        // Minimum and maximum limits are converted only when present, so a missing limit stays
        // null in TransferInfo.
        return Result.success(TransferInfo(info.transferId, info.minLimit?.toLimit(), info.maxLimit?.toLimit(), info.isFpsOn))
    }
}
