/*
 * Turns transfer-feature inputs into Transfer2Api requests and maps the DTO replies into domain
 * entities. Every public call runs through executeRequest and folds the result the same way. A
 * transport failure is passed on unchanged as Result.failure. A reply is converted with toOutcome,
 * mapToOutcome or toTwoFactorAuthOutcome, which produces a Result of Outcome. The class keeps no
 * mutable state; it only uses its injected api, deeplinkParser and agreementIdProvider. The member
 * extension functions at the end convert nested DTOs and can only be called where the repository
 * is the dispatch receiver.
 */
package com.yandex.bank.feature.transfer.version2.internal.data

import bankcheck.UserBankCheckResult
import bic.AccountBicCheckEntity
import bic.BanksByBicEntity
import com.yandex.bank.core.common.data.network.dto.HmacDto
import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.core.common.data.network.dto.toThemedImageUrlEntity
import com.yandex.bank.core.transfer.utils.domain.entities.ResultScreenHeader
import check.CheckEntity
import com.yandex.bank.core.common.domain.entities.Bank
import com.yandex.bank.core.utils.dto.DataWithStatusResponse
import com.yandex.bank.core.utils.dto.mapToOutcome
import com.yandex.bank.core.utils.dto.toOutcome
import com.yandex.bank.core.utils.dto.toTwoFactorAuthOutcome
import com.yandex.bank.core.utils.ext.executeRequest
import com.yandex.bank.feature.transfer.version2.api.TransferDirection
import com.yandex.bank.feature.transfer.version2.api.TransferMainScreenArguments
import com.yandex.bank.feature.transfer.version2.api.TransferSubject
import com.yandex.bank.feature.transfer.version2.internal.entities.ResultStatus
import com.yandex.bank.feature.transfer.version2.internal.entities.TransferHeaderEntity
import com.yandex.bank.feature.transfer.version2.internal.entities.TransferResultPageEntity
import com.yandex.bank.feature.transfer.version2.internal.network.Transfer2Api
import com.yandex.bank.feature.transfer.version2.internal.network.dto.CheckAccountBicRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.GeneralTransferType
import com.yandex.bank.feature.transfer.version2.internal.network.dto.GetBanksByBicRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.PhoneTransferPrerequisiteParam
import com.yandex.bank.feature.transfer.version2.internal.network.dto.PrerequisiteParam
import com.yandex.bank.feature.transfer.version2.internal.network.dto.RequisiteFieldValidatorDto
import com.yandex.bank.feature.transfer.version2.internal.network.dto.SelfTopupPayloadDto
import com.yandex.bank.feature.transfer.version2.internal.network.dto.SelfTopupPrerequisiteParam
import com.yandex.bank.feature.transfer.version2.internal.network.dto.SelfTransferPayloadDto
import com.yandex.bank.feature.transfer.version2.internal.network.dto.SelfTransferPrerequisiteParam
import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransferConfirmRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransferConfirmResponseDto
import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransferConfirmVersion2Request
import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransferDirectionType
import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransferGetResultRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransferRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransferResultPageDto
import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransferStatusDto
import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransfersPageRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.bank.GetAllBanksRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.bank.GetSuggestedBanksRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.check.BankCheckResultDto
import com.yandex.bank.feature.transfer.version2.internal.network.dto.check.CheckUserBankRequest
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.RequisiteFieldValidatorEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.RequisiteFieldValidatorRegexEntity
import confirmation.TransferConfirmEntity
import qrpayments.AgreementIdProvider
import com.yandex.bank.core.utils.outcome.Outcome
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.TransferPageEntity
import deeplinks.DeeplinkParser
import result.ResultEntity
import transfer.SelfTopupPayloadEntity
import transfer.SelfTransferPayload

/**
 * Stateless apart from its constructor dependencies. deeplinkParser is internal rather than
 * private, so other code in the module can reach it through the repository.
 */
internal class Transfer2Repository(
    private val api: Transfer2Api,
    internal val deeplinkParser: DeeplinkParser,
    private val agreementIdProvider: AgreementIdProvider
) {

    /**
     * Builds the request for the main transfer screen from the navigation arguments. Agreement id,
     * prerequisite and scenario may each end up null. A null subject gives a null
     * prerequisiteParam, and a null scenario gives a null scenario.
     */
    suspend fun getTransferMainData(
        arguments: TransferMainScreenArguments
    ): Result<Outcome<TransferPageEntity>> {
        val request = TransfersPageRequest(
            // Falls back to the provider's agreement id when the arguments carry none
            agreementId = arguments.agreementId
                ?: agreementIdProvider.agreementId().getOrNull(),
            transferDirectionType = when (arguments.direction) {
                // Maps direction one to one. Because the when has no else branch, adding a new
                // TransferDirection value makes this stop compiling until it is handled here.
                TransferDirection.TRANSFER -> TransferDirectionType.TRANSFER
                TransferDirection.TOPUP -> TransferDirectionType.TOPUP
            },
            prerequisiteParam = arguments.subject?.let { subject ->
                when (subject) {
                    is TransferSubject.Self -> {
                        // A Self subject's agreementId is used in opposite roles depending on
                        // direction. With TRANSFER it becomes targetAgreementId, and with TOPUP it
                        // becomes sourceAgreementId. Example: Self("A") with TOPUP builds a
                        // SELF_TOPUP param whose sourceAgreementId is "A".
                        when (arguments.direction) {
                            TransferDirection.TRANSFER -> {
                                // Each PrerequisiteParam fills exactly one sub-parameter, the one
                                // matching its type, and sets the other two to null.
                                PrerequisiteParam(
                                    type = GeneralTransferType.SELF,
                                    selfTransferPrerequisiteParam = SelfTransferPrerequisiteParam(
                                        targetAgreementId = subject.agreementId
                                    ),
                                    selfTopupPrerequisiteParam = null,
                                    phoneTransferPrerequisiteParam = null
                                )
                            }
                            TransferDirection.TOPUP -> {
                                PrerequisiteParam(
                                    type = GeneralTransferType.SELF_TOPUP,
                                    selfTransferPrerequisiteParam = null,
                                    selfTopupPrerequisiteParam = SelfTopupPrerequisiteParam(
                                        sourceAgreementId = subject.agreementId
                                    ),
                                    phoneTransferPrerequisiteParam = null
                                )
                            }
                        }
                    }
                    is TransferSubject.Phone -> {
                        // A phone subject carries both the phone and the bankId.
                        PrerequisiteParam(
                            type = GeneralTransferType.PHONE,
                            selfTransferPrerequisiteParam = null,
                            selfTopupPrerequisiteParam = null,
                            phoneTransferPrerequisiteParam = PhoneTransferPrerequisiteParam(
                                phone = subject.phone,
                                bankId = subject.bankId
                            )
                        )
                    }
                }
            },
            scenario = arguments.scenario?.let {
                // The scenario is a plain one-to-one mapping between two enums with the same
                // names.
                when (it) {
                    TransferMainScreenArguments.Scenario.PHONE -> {
                        TransfersPageRequest.TransfersPageScenario.PHONE
                    }
                    TransferMainScreenArguments.Scenario.SELF -> {
                        TransfersPageRequest.TransfersPageScenario.SELF
                    }
                    TransferMainScreenArguments.Scenario.REQUISITES -> {
                        TransfersPageRequest.TransfersPageScenario.REQUISITES
                    }
                }
            }
        )
        // Conversion to TransferPageEntity only happens on a successful transport result.
        return executeRequest { api.transferMainDataCall(request) }.fold(
            onSuccess = { response -> response.toOutcome { toTransferPageEntity(it) } },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * Asks whether the receiver's bank has a user for this phone. idempotencyToken goes to the api
     * as a separate argument and is not part of the request body.
     */
    suspend fun checkUserBank(
        bankId: String,
        phoneNumber: String,
        firstName: String?,
        idempotencyToken: String,
        amount: Money,
        comment: String?
    ): Result<UserBankCheckResult> {
        // Arguments are positional, in the order bankId, phoneNumber, firstName, amount, comment.
        // Reordering them here would silently swap fields of the same type.
        val request = CheckUserBankRequest(
            bankId,
            phoneNumber,
            firstName,
            amount,
            comment
        )
        return executeRequest { api.checkUserBank(idempotencyToken, request) }.fold(
            onSuccess = { response ->
                when (response.status) {
                    // A SUCCESS status with no successData becomes a failure, not an empty result.
                    DataWithStatusResponse.Status.SUCCESS -> {
                        response.successData?.let { successData ->
                            when (successData.status) {
                                // FOUND returns a Found with an empty ResultScreenHeader (both
                                // values null). The receiver name and requestId are taken from the
                                // reply.
                                BankCheckResultDto.Status.FOUND -> {
                                    Result.success(
                                        UserBankCheckResult.Found(
                                            receiverName = successData.receiverName,
                                            resultScreenHeader = ResultScreenHeader(null, null),
                                            requestId = successData.requestId
                                        )
                                    )
                                }
                                // NOT_FOUND and PENDING are returned as successful results.
                                // Callers tell them apart by the UserBankCheckResult subtype, not
                                // by Result failure.
                                BankCheckResultDto.Status.NOT_FOUND -> {
                                    Result.success(UserBankCheckResult.NotFound(error = successData.error))
                                }
                                BankCheckResultDto.Status.PENDING -> Result.success(UserBankCheckResult.Pending)
                            }
                        } ?: Result.failure(Exception("successData null"))
                    }
                    // A FAIL status is still Result.success. The server-side refusal reaches the
                    // caller as UserBankCheckResult.Fail, whose title and description are null
                    // when failData is missing.
                    DataWithStatusResponse.Status.FAIL -> {
                        Result.success(
                            UserBankCheckResult.Fail(
                                title = response.failData?.title,
                                description = response.failData?.description
                            )
                        )
                    }
                    // Only UNKNOWN and transport errors produce a failed Result in this method.
                    DataWithStatusResponse.Status.UNKNOWN -> {
                        Result.failure(Exception("unknown status $this"))
                    }
                }
            },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * Passes the tag and a null second argument to GetAllBanksRequest. The reply is turned into a
     * Bank list by toAllBankItems.
     */
    suspend fun getAllBanks(
        tag: String
    ): Result<Outcome<List<Bank>>> {
        val request = GetAllBanksRequest(tag, null)
        return executeRequest { api.getAllBanks(request) }.fold(
            onSuccess = { response -> response.toOutcome { it.toAllBankItems() } },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * Same flow as getAllBanks, but uses the suggested-banks endpoint and the toSuggestedBankItems
     * mapper.
     */
    suspend fun getSuggestedBanks(
        tag: String
    ): Result<Outcome<List<Bank>>> {
        val request = GetSuggestedBanksRequest(tag)
        return executeRequest { api.getSuggestedBanks(request) }.fold(
            onSuccess = { response -> response.toOutcome { it.toSuggestedBankItems() } },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * Looks up banks by BIC and maps the reply to a BanksByBicEntity.
     */
    suspend fun getBanksByBic(
        bankBic: String
    ): Result<Outcome<BanksByBicEntity>> {
        val request = GetBanksByBicRequest(bankBic)
        return executeRequest { api.getBanksByBic(request) }.fold(
            onSuccess = { response -> response.toOutcome { it.toBanksByBicEntity() } },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * Fetches the result of an operation by requestId. This is the only call here that converts
     * its reply with mapToOutcome.
     */
    suspend fun getResult(
        requestId: String
    ): Result<Outcome<ResultEntity>> {
        val request = TransferGetResultRequest(requestId)
        return executeRequest { api.transferGetResult(request) }.fold(
            onSuccess = { response -> response.mapToOutcome { toResultEntity(it) } },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * Sends the account number together with its type and maps the reply to an
     * AccountBicCheckEntity.
     */
    suspend fun checkAccountBic(
        accountNumber: String,
        accountNumberType: String,
    ): Result<Outcome<AccountBicCheckEntity>> {
        val request = CheckAccountBicRequest(
            number = accountNumber,
            numberType = accountNumberType,
        )
        return executeRequest { api.checkAccountBic(request) }.fold(
            onSuccess = { response -> response.toOutcome { it.toAccountBicCheckEntity() } },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * Confirms a transfer with the one-time code, which is wrapped into the body alongside the
     * TransferRequest. verificationToken and operationId may be null and are passed to the api as
     * they are.
     */
    suspend fun confirmTransfer(
        transferRequest: TransferRequest,
        verificationToken: String?,
        operationId: String?,
        idempotencyToken: String,
        otp: String
    ): Result<Outcome<TransferConfirmEntity>> {
        // The OTP is sent inside the body and not as a separate api argument.
        val confirmRequest = TransferConfirmRequest(
            request = transferRequest,
            otp = otp
        )
        // toTwoFactorAuthOutcome is handed mapConfirmResponse, so an UNKNOWN transfer status
        // becomes a failure through that mapper.
        return executeRequest {
            api.transferConfirm(verificationToken, idempotencyToken, operationId, confirmRequest)
        }.fold(
            onSuccess = { response -> response.toTwoFactorAuthOutcome { mapConfirmResponse(it) } },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * Same as confirmTransfer, but the body also carries an HMAC and goes to the version-2
     * endpoint.
     */
    suspend fun confirmTransferV2(
        transferRequest: TransferRequest,
        verificationToken: String?,
        operationId: String?,
        idempotencyToken: String,
        hmac: String?,
        otp: String
    ): Result<Outcome<TransferConfirmEntity>> {
        // Without an hmac, no request is sent at all and the call fails at once.
        if (hmac == null) {
            return Result.failure(Throwable("Null hmac"))
        }
        // The hmac string is wrapped with HmacDto.Version.ONE.
        val confirmRequest = TransferConfirmVersion2Request(
            request = transferRequest,
            otp = otp,
            hmac = HmacDto(hmac, HmacDto.Version.ONE)
        )
        return executeRequest {
            api.transferConfirmVersion2(verificationToken, idempotencyToken, operationId, confirmRequest)
        }.fold(
            onSuccess = { response -> response.toTwoFactorAuthOutcome { mapConfirmResponse(it) } },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * Maps the confirmation status onto ResultStatus. UNKNOWN leaves the function early through
     * the return inside the when. Example: PROCESSING with title "T" and requestId "r1" gives
     * TransferConfirmEntity(PROCESSING, "T", description, "r1").
     */
    private fun mapConfirmResponse(dto: TransferConfirmResponseDto): Result<TransferConfirmEntity> {
        val resultStatus = when (dto.status) {
            TransferStatusDto.FAILED -> ResultStatus.FAILED
            TransferStatusDto.UNKNOWN -> return Result.failure(Exception("Unknown status^ $dto"))
            TransferStatusDto.PROCESSING -> ResultStatus.PROCESSING
            TransferStatusDto.SUCCESS -> ResultStatus.SUCCESS
        }
        return Result.success(
            TransferConfirmEntity(
                resultStatus,
                dto.title,
                dto.description,
                dto.requestId
            )
        )
    }

    /**
     * Pre-checks a transfer request under an idempotency token and maps the reply with
     * toCheckStatus.
     */
    suspend fun checkTransfer(
        request: TransferRequest,
        idempotencyToken: String
    ): Result<Outcome<CheckEntity>> {
        return executeRequest { api.checkTransfer(idempotencyToken, request) }.fold(
            onSuccess = { response -> response.toOutcome { toCheckStatus(it) } },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * Because this is a member extension, it can only be called inside Transfer2Repository or
     * within a scope where the repository is the receiver. The themed image is converted with null
     * passed as the argument of toThemedImageUrlEntity.
     */
    fun SelfTopupPayloadDto.toSelfTopupPayloadEntity(): SelfTopupPayloadEntity {
        val dto = this
        return SelfTopupPayloadEntity(
            sourceAgreementId = dto.sourceAgreementId,
            title = dto.title,
            description = dto.description,
            themedImageUrlEntity = dto.themedImage.toThemedImageUrlEntity(null)
        )
    }

    /**
     * Mirrors toSelfTopupPayloadEntity, but carries targetAgreementId instead of
     * sourceAgreementId.
     */
    fun SelfTransferPayloadDto.toSelfTransferPayloadEntity(): SelfTransferPayload {
        val dto = this
        return SelfTransferPayload(
            targetAgreementId = dto.targetAgreementId,
            title = dto.title,
            description = dto.description,
            themedImageUrlEntity = dto.themedImage.toThemedImageUrlEntity(null)
        )
    }

    /**
     * The header image and the page image are converted separately. The DTO's description becomes
     * the entity's subtitle.
     */
    fun TransferResultPageDto.toResultPageEntity(): TransferResultPageEntity {
        val dto = this
        return TransferResultPageEntity(
            header = TransferHeaderEntity(
                title = dto.header.title,
                description = dto.header.description,
                themedImageUrlEntity = dto.header.image.toThemedImageUrlEntity(null)
            ),
            message = dto.message,
            image = dto.image.toThemedImageUrlEntity(null),
            title = dto.title,
            subtitle = dto.description,
            comment = dto.comment
        )
    }

    /**
     * Compiles each regex string with toRegex when this mapping runs. A malformed pattern throws
     * here instead of producing an entity. Empty input or unfocus lists map to empty lists.
     */
    fun RequisiteFieldValidatorDto.toRequisiteFieldValidatorEntity(): RequisiteFieldValidatorEntity {
        val dto = this
        return RequisiteFieldValidatorEntity(
            input = dto.input.map {
                // Keystroke-time (input) rules and focus-loss (unfocus) rules are built the same
                // way. Only the list they end up in differs.
                RequisiteFieldValidatorRegexEntity(
                    regex = it.regex.toRegex(),
                    hint = it.hint
                )
            },
            unfocus = dto.unfocus.map {
                RequisiteFieldValidatorRegexEntity(
                    regex = it.regex.toRegex(),
                    hint = it.hint
                )
            }
        )
    }

}
