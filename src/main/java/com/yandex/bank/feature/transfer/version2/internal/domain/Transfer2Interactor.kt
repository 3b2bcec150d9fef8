/*
 * Sends money transfers through the repository in three steps: a check built from the main
 * screen's state, a confirmation built from the result screen's parameters, and polling for the
 * transfer's final result. callConfirm builds its request with buildRequest and runs the
 * repository call under an idempotency token. When the config switch is on, it uses the v2
 * endpoint and attaches an HMAC computed over that same token and the transfer's fields. Errors
 * from confirming and from polling become TIMEOUT or ERROR statuses instead of propagating. The
 * private extensions at the end give the result-screen parameters the field names the request
 * builders and the signer read.
 */
package com.yandex.bank.feature.transfer.version2.internal.domain

import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.core.transfer.utils.PhoneNumberHelper
import com.yandex.bank.core.utils.NumberFormatUtils
import com.yandex.bank.core.utils.HmacSigner
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.core.utils.withIdempotencyToken
import com.yandex.bank.core.utils.poller.SimplePoller
import com.yandex.bank.feature.transfer.version2.internal.data.Transfer2Repository
import com.yandex.bank.feature.transfer.version2.internal.entities.ResultStatus
import com.yandex.bank.feature.transfer.version2.internal.network.dto.GeneralTransferType
import com.yandex.bank.feature.transfer.version2.internal.network.dto.PhoneTransferRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.RequisitesLegalTransferRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.RequisitesPersonTransferRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.SelfTopupRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.SelfTransferRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransferRequest
import com.yandex.bank.feature.transfer.version2.internal.screens.main.presentation.TransferMainState
import com.yandex.bank.feature.transfer.version2.internal.screens.result.TransferMainResultScreenParams
import providers.AuthProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import check.CheckEntity
import transfer.ButtonSource
import results.BanksResult
import outcomes.Outcome
import com.yandex.bank.core.utils.outcome.Outcome as RepositoryOutcome
import com.yandex.bank.feature.transfer.version2.internal.entities.TransferResultPageEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.result.TransferMainResultScreenParams.PhoneTransferParams
import com.yandex.bank.feature.transfer.version2.internal.screens.result.TransferMainResultScreenParams.SelfTopupParams
import com.yandex.bank.feature.transfer.version2.internal.screens.result.TransferMainResultScreenParams.SelfTransferParams
import com.yandex.bank.feature.transfer.version2.internal.screens.result.TransferMainResultScreenParams.TransferRequisiteParams.RequisitesLegalTransferParams
import com.yandex.bank.feature.transfer.version2.internal.screens.result.TransferMainResultScreenParams.TransferRequisiteParams.RequisitesPersonTransferParams
import confirmation.TransferConfirmEntity
import com.yandex.bank.core.common.domain.entities.MoneyEntity
import requisites.requisitesHash
import java.math.BigDecimal
import result.ResultEntity
import java.util.UUID

/**
 * Keeps no mutable state of its own beyond its three collaborators, so separate calls do not
 * affect each other through this class.
 */
internal class Transfer2Interactor(
    private val repository: Transfer2Repository,
    private val authProvider: AuthProvider,
    private val remoteConfig: DashboardConfig
) {
    /** Whether a confirmation goes signed with its hmac (v2's call). */
    interface DashboardConfig {
        fun isSignedConfirmEnabled(): Boolean
    }

    /**
     * Confirms a transfer and always ends in an Outcome, never a thrown error from the repository
     * call. The token from withIdempotencyToken is used twice in the signed path: once as the
     * idempotency header value and once as the first field of the signed text. The request and the
     * signature therefore describe the same attempt. The check id from the parameters goes as otp
     * on both paths.
     */
    suspend fun callConfirm(
        params: TransferMainResultScreenParams,
        verificationToken: String?,
        operationId: String?,
        idempotencyTokenProvider: IdempotencyTokenProvider
    ): Outcome<TransferStatusInfo> {
        // The block's Result is folded afterwards. On success, the repository outcome goes through
        // toStatusOutcome. On failure, a SimplePoller.TimeoutException becomes TIMEOUT and any
        // other error becomes ERROR, both wrapped as Outcome.Result so callers read a status
        // either way.
        return idempotencyTokenProvider.withIdempotencyToken { token ->
            if (remoteConfig.isSignedConfirmEnabled()) {
                // The request is built once so that the type name written into the signature is
                // the same one sent in the body.
                val requestData = buildRequest(
                    params
                )
                // The session id from authProvider is the key handed to HmacSigner; when it is
                // null, hmac stays null and the v2 call still goes out.
                repository.confirmTransferV2(
                    transferRequest = requestData,
                    verificationToken = verificationToken,
                    operationId = operationId,
                    idempotencyToken = token,
                    // The request is signed only when an auth token is available
                    hmac = authProvider.getSessionUuid()?.let { authToken ->
                        val generalTransferType = requestData.type.name
                        // The part of the signed text that identifies the counterparty depends on
                        // the variant. A phone transfer uses the normalized number followed
                        // directly by the name. A self top-up uses the target id, and a self
                        // transfer uses the target agreement id. Both requisites variants use the
                        // hash of the account number followed directly by the BIC, with no
                        // separator in either case.
                        val signatureString = when (params) {
                            is TransferMainResultScreenParams.PhoneTransferParams -> {
                                PhoneNumberHelper.normalize(params.phone) + params.name
                            }
                            is TransferMainResultScreenParams.SelfTopupParams -> {
                                params.accountId
                            }
                            is TransferMainResultScreenParams.SelfTransferParams -> {
                                params.paymentMethodId
                            }
                            is TransferMainResultScreenParams.TransferRequisiteParams.RequisitesLegalTransferParams -> {
                                params.requisitesHash + params.bic
                            }
                            is TransferMainResultScreenParams.TransferRequisiteParams.RequisitesPersonTransferParams -> {
                                params.requisitesHash + params.bic
                            }
                        }
                        // The amount enters the signature as text from
                        // NumberFormatUtils.formatDecimal, not as the BigDecimal itself, so
                        // changing the formatter changes every signature.
                        val amount = NumberFormatUtils.formatDecimal(params.amount.value)
                        val currency = params.amount.currency
                        // A missing verification token is signed as an empty string, so the field
                        // still takes its place in the combined text.
                        val paymentToken = verificationToken ?: ""
                        // senderId is the source agreement id, the same value buildRequest sends
                        // as payeeId for most variants.
                        val source = params.senderId
                        // The check id is both signed here and sent as otp, so the two must come
                        // from the same parameters.
                        val embedding = params.embedding
                        // The field order is fixed. The token, amount, currency, type and source
                        // are joined first; the result is then joined with the counterparty text,
                        // check id and payment token. The whole string is lowercased before
                        // signing, so reordering fields or dropping the lowercase changes the
                        // HMAC.
                        val encodedBody =
                            EncoderHelper.combine(
                                RequestNormalizerHelper.combine(
                                    token,
                                    amount,
                                    currency,
                                    generalTransferType,
                                    source
                                ),
                                signatureString,
                                embedding,
                                paymentToken
                            ).lowercase()
                        // The HMAC result becomes the value of the hmac argument.
                        HmacSigner.sign(
                            authToken,
                            encodedBody
                        )
                    },
                    otp = params.embedding
                )
            } else {
                // The path used when the switch is off: the same request, token and otp, but
                // through the endpoint that takes no HMAC.
                repository.confirmTransfer(
                    transferRequest = buildRequest(
                        params
                    ),
                    verificationToken = verificationToken,
                    operationId = operationId,
                    idempotencyToken = token,
                    otp = params.embedding
                )
            }
        }.fold(
            onSuccess = {
                it.toStatusOutcome()
            },
            onFailure = {
                when (it) {
                    is SimplePoller.TimeoutException -> Outcome.Result(
                        TransferStatusInfo(
                            resultStatus = ResultStatus.TIMEOUT
                        )
                    )
                    else -> Outcome.Result(
                        TransferStatusInfo(
                            resultStatus = ResultStatus.ERROR
                        )
                    )
                }
            }
        )
    }

    /**
     * Returns a cold flow, so each collector starts its own poller. While the server reports
     * PROCESSING, each such answer is emitted as it arrives. Exactly one final value follows. For
     * example, answers PROCESSING, PROCESSING and then any other status reach the collector as
     * those three values in that order.
     */
    fun callGetResult(transferId: String): Flow<BanksResult<TransferResultInfo>> = flow<BanksResult<TransferResultInfo>> {
        // A poller whose delay grows on server errors, as the OnServerError strategy names.
        @Suppress("MagicNumber")
        val poller = SimplePoller(
            delayGrowsStrategy = SimplePoller.DelayGrowsStrategy.OnServerError
        )
        // poll takes the request block, a stop predicate and the delay. It stops once a Success
        // carries any status other than PROCESSING, or on any Failure, including the one
        // toResultInfo produces for a second-factor answer. The delay is FixedDelay(15000).
        val result: Result<BanksResult<TransferResultInfo>> = poller.poll({
            repository.getResult(
                requestId = transferId
            ).map { it.toResultInfo() }.onSuccess { value ->
                // Intermediate "processing" states are published while polling goes on
                if (value is BanksResult.Success &&
                    value.data.resultStatus == ResultStatus.PROCESSING
                ) {
                    // PROCESSING values are published only here. The predicate never stops on
                    // PROCESSING, so the final emit below carries a settled status, a failure, or
                    // the TIMEOUT or ERROR the fold builds.
                    emit(
                        value = value
                    )
                }
            }
        }, { value ->
            when (value) {
                is BanksResult.Success -> value.data.resultStatus != ResultStatus.PROCESSING
                is BanksResult.Failure -> true
            }
        }, SimplePoller.PollDelay.FixedDelay(15000))
        // Poller errors are turned into a successful BanksResult carrying TIMEOUT or ERROR, so
        // collectors see a status rather than a Failure for those cases.
        emit(
            value = result.fold(
                onSuccess = {
                    it
                },
                onFailure = {
                    when (it) {
                        is SimplePoller.TimeoutException -> BanksResult.Success(
                            TransferResultInfo(
                                resultStatus = ResultStatus.TIMEOUT
                            )
                        )
                        else -> BanksResult.Success(
                            TransferResultInfo(
                                resultStatus = ResultStatus.ERROR
                            )
                        )
                    }
                }
            )
        )
    }

    /**
     * Checks a transfer before it is confirmed. The amount, currency, payee account and return URL
     * come from the main screen state. The counterparty comes from the button that started it. The
     * repository's Result is returned unchanged.
     */
    suspend fun checkTransfer(
        state: TransferMainState.Success,
        buttonSource: ButtonSource,
        idempotencyTokenProvider: IdempotencyTokenProvider
    ): Result<RepositoryOutcome<CheckEntity>> {
        // Both requisites variants are rebuilt with requisitesHash replaced by requisitesHash() of
        // the value they carried, and every other field is copied as is. The other three variants
        // pass through untouched.
        val source = when (buttonSource) {
            is ButtonSource.PhoneTransferPrerequisite -> buttonSource
            is ButtonSource.SelfTopupPrerequisite -> buttonSource
            is ButtonSource.SelfTransferPrerequisite -> buttonSource
            is ButtonSource.Requisites.Legal -> ButtonSource.Requisites.Legal(
                requisitesHash = buttonSource.requisitesHash.requisitesHash(),
                bank = buttonSource.bank,
                beneficiaryName = buttonSource.beneficiaryName,
                inn = buttonSource.inn,
                isGoods = buttonSource.isGoods,
                amountControlToken = buttonSource.amountControlToken,
                bic = buttonSource.bic,
                fromCircleButton = buttonSource.fromCircleButton
            )
            is ButtonSource.Requisites.Person -> ButtonSource.Requisites.Person(
                requisitesHash = buttonSource.requisitesHash.requisitesHash(),
                bank = buttonSource.bank,
                firstName = buttonSource.firstName,
                lastName = buttonSource.lastName,
                middleName = buttonSource.middleName,
                amountControlToken = buttonSource.amountControlToken,
                bic = buttonSource.bic,
                fromCircleButton = buttonSource.fromCircleButton
            )
        }
        // Each branch fills only the nested request that matches its type. All five branches use
        // state.account.id as payeeId and build Money from state.amount and state.currency.
        val request = when (source) {
            is ButtonSource.PhoneTransferPrerequisite -> {
                TransferRequest(
                    type = GeneralTransferType.PHONE,
                    phoneTransfer = PhoneTransferRequest(
                        phone = source.payload.phone,
                        name = source.payload.recipientName,
                        payeeId = state.account.id,
                        amount = Money(
                            value = state.amount,
                            currencyIsoCode = state.currency
                        ),
                        comment = state.comment,
                        bankId = source.payload.bankId,
                        incomeTransferType = source.phoneInputSource.toDto()
                    ),
                    returnUrl = state.returnUrl
                )
            }
            is ButtonSource.SelfTopupPrerequisite -> {
                TransferRequest(
                    type = GeneralTransferType.SELF_TOPUP,
                    selfTopup = SelfTopupRequest(
                        senderPaymentMethodId = source.payload.id,
                        payeeId = state.account.id,
                        amount = Money(
                            value = state.amount,
                            currencyIsoCode = state.currency
                        )
                    ),
                    returnUrl = state.returnUrl
                )
            }
            is ButtonSource.SelfTransferPrerequisite -> {
                TransferRequest(
                    type = GeneralTransferType.SELF,
                    selfTransfer = SelfTransferRequest(
                        payeeId = state.account.id,
                        senderPaymentMethodId = source.payload.id,
                        amount = Money(
                            value = state.amount,
                            currencyIsoCode = state.currency
                        )
                    ),
                    returnUrl = state.returnUrl
                )
            }
            is ButtonSource.Requisites.Legal -> {
                TransferRequest(
                    type = GeneralTransferType.REQUISITES_LEGAL,
                    requisitesLegal = RequisitesLegalTransferRequest(
                        payeeId = state.account.id,
                        amount = Money(
                            value = state.amount,
                            currencyIsoCode = state.currency
                        ),
                        bankId = source.bic,
                        requisitesHash = source.requisitesHash,
                        organizationName = source.beneficiaryName,
                        inn = source.inn,
                        isGoods = source.isGoods,
                        amountControlToken = source.amountControlToken
                    ),
                    returnUrl = state.returnUrl
                )
            }
            is ButtonSource.Requisites.Person -> {
                // The person variant sends the text inside middleName through its value property,
                // as buildRequest does.
                TransferRequest(
                    type = GeneralTransferType.REQUISITES_PERSON,
                    requisitesPerson = RequisitesPersonTransferRequest(
                        payeeId = state.account.id,
                        amount = Money(
                            value = state.amount,
                            currencyIsoCode = state.currency
                        ),
                        bankId = source.bic,
                        requisitesHash = source.requisitesHash,
                        firstName = source.firstName,
                        lastName = source.lastName,
                        middleName = source.middleName.value,
                        amountControlToken = source.amountControlToken
                    ),
                    returnUrl = state.returnUrl
                )
            }
        }
        // A fresh random UUID keys the token on every call, so two calls with identical state get
        // different idempotency tokens.
        return idempotencyTokenProvider.withIdempotencyTokenFor(UUID.randomUUID()) { token ->
            repository.checkTransfer(
                request = request,
                idempotencyToken = token
            )
        }
    }

    companion object {
        /**
         * Builds the confirmation request from the result-screen parameters in the same five
         * shapes checkTransfer uses. It needs no instance state, so it lives in the companion
         * object.
         */
        private fun buildRequest(
            screen: TransferMainResultScreenParams
        ): TransferRequest {
            return when (screen) {
                is TransferMainResultScreenParams.PhoneTransferParams -> {
                    // For a phone transfer, payeeId is the source agreement id, and
                    // incomeTransferType comes from phoneInputSource.
                    TransferRequest(
                        type = GeneralTransferType.PHONE,
                        phoneTransfer = PhoneTransferRequest(
                            phone = screen.phone,
                            name = screen.name,
                            payeeId = screen.senderId,
                            amount = Money(
                                value = screen.amount.value,
                                currencyIsoCode = screen.amount.currency
                            ),
                            comment = screen.comment,
                            bankId = screen.bankId,
                            incomeTransferType = screen.inputSource.toDto()
                        ),
                        returnUrl = screen.returnUrl
                    )
                }
                is TransferMainResultScreenParams.SelfTransferParams -> {
                    // For a self transfer, payeeId is the source agreement id and
                    // senderPaymentMethodId is the target agreement id.
                    TransferRequest(
                        type = GeneralTransferType.SELF,
                        selfTransfer = SelfTransferRequest(
                            payeeId = screen.senderId,
                            senderPaymentMethodId = screen.paymentMethodId,
                            amount = Money(
                                value = screen.amount.value,
                                currencyIsoCode = screen.amount.currency
                            )
                        ),
                        returnUrl = screen.returnUrl
                    )
                }
                is TransferMainResultScreenParams.SelfTopupParams -> {
                    // For a self top-up, the source agreement id goes into senderPaymentMethodId
                    // and the target id into payeeId.
                    TransferRequest(
                        type = GeneralTransferType.SELF_TOPUP,
                        selfTopup = SelfTopupRequest(
                            senderPaymentMethodId = screen.senderId,
                            payeeId = screen.accountId,
                            amount = Money(
                                value = screen.amount.value,
                                currencyIsoCode = screen.amount.currency
                            )
                        ),
                        returnUrl = screen.returnUrl
                    )
                }
                is TransferMainResultScreenParams.TransferRequisiteParams.RequisitesLegalTransferParams -> {
                    // For the requisites variants, bankId carries the BIC and requisitesHash is
                    // recomputed from the account number. isGoods comes from vatIncluded.
                    TransferRequest(
                        type = GeneralTransferType.REQUISITES_LEGAL,
                        requisitesLegal = RequisitesLegalTransferRequest(
                            payeeId = screen.senderId,
                            amount = Money(
                                value = screen.amount.value,
                                currencyIsoCode = screen.amount.currency
                            ),
                            bankId = screen.bic,
                            requisitesHash = screen.requisitesHash,
                            organizationName = screen.beneficiaryName,
                            inn = screen.inn,
                            isGoods = screen.isGoods,
                            amountControlToken = screen.amountControlToken
                        ),
                        returnUrl = screen.returnUrl
                    )
                }
                is TransferMainResultScreenParams.TransferRequisiteParams.RequisitesPersonTransferParams -> {
                    TransferRequest(
                        type = GeneralTransferType.REQUISITES_PERSON,
                        requisitesPerson = RequisitesPersonTransferRequest(
                            payeeId = screen.senderId,
                            amount = Money(
                                value = screen.amount.value,
                                currencyIsoCode = screen.amount.currency
                            ),
                            bankId = screen.bic,
                            requisitesHash = screen.requisitesHash,
                            firstName = screen.firstName,
                            lastName = screen.lastName,
                            middleName = screen.middleName.value,
                            amountControlToken = screen.amountControlToken
                        ),
                        returnUrl = screen.returnUrl
                    )
                }
            }
        }
    }
}

/** A confirmation's answer: where the transfer stands, the server's texts, and the id its result is asked by. */
internal data class TransferStatusInfo(
    val resultStatus: ResultStatus,
    val title: String? = null,
    val description: String? = null,
    val operationId: String? = null
)

/** A transfer's result as polled: its status and, once known, its page. */
internal data class TransferResultInfo(
    val resultStatus: ResultStatus,
    val resultInfo: TransferResultPageEntity? = null,
    val details: String? = null
)

/** The repository's confirmation as the result screen reads it: sent, refused with the server's texts, or asking for a second factor. */
private fun RepositoryOutcome<TransferConfirmEntity>.toStatusOutcome(): Outcome<TransferStatusInfo> = when (this) {
    is RepositoryOutcome.Success -> Outcome.Result(TransferStatusInfo(value.status, value.title, value.description, value.requestId))
    is RepositoryOutcome.TwoFactorRequired -> Outcome.TwoFactor(null, trackId)
    is RepositoryOutcome.Failure -> Outcome.Failure(error?.title.orEmpty(), error?.description, error?.supportUrl)
}

/**
 * Maps a polled result: a Success carries its status and result page. A second-factor answer
 * becomes a Failure with a fixed message, which ends polling. A Failure keeps the server's title,
 * or an empty title when there is none, along with its description and support URL.
 */
private fun RepositoryOutcome<ResultEntity>.toResultInfo(): BanksResult<TransferResultInfo> = when (this) {
    is RepositoryOutcome.Success -> BanksResult.Success(TransferResultInfo(value.status, value.resultPageData))
    is RepositoryOutcome.TwoFactorRequired -> BanksResult.Failure("Second factor asked for a result", null)
    is RepositoryOutcome.Failure -> BanksResult.Failure(error?.title.orEmpty(), error?.description, error?.supportUrl)
}

// The result screen's parameters under the names the requests are built from.
private val TransferMainResultScreenParams.amount get() = money
/**
 * Lets the builders read a MoneyEntity's amount under the name value.
 */
private val MoneyEntity.value get() = amount
/**
 * This private overload maps the builders' value and currencyIsoCode onto Money's amount and
 * currency parameters.
 */
private fun Money(value: BigDecimal, currencyIsoCode: String) = Money(amount = value, currency = currencyIsoCode)
/**
 * The source agreement id serves both as payeeId in most requests and as the source field of the
 * signature.
 */
private val TransferMainResultScreenParams.senderId get() = sourceAgreementId
/**
 * The check id is sent as otp and signed in callConfirm.
 */
private val TransferMainResultScreenParams.embedding get() = checkId
/**
 * The return URL is always null for requests built from result-screen parameters.
 */
private val TransferMainResultScreenParams.returnUrl: String? get() = null
/**
 * The recipient name is always null for phone confirmations built here.
 */
private val PhoneTransferParams.name: String? get() = null
/**
 * The input source comes from phoneInputSource and is converted with toDto.
 */
private val PhoneTransferParams.inputSource get() = phoneInputSource
/**
 * The target agreement id is what both the request and the signature use for a self transfer.
 */
private val SelfTransferParams.paymentMethodId get() = targetAgreementId
/**
 * The target id is the payee in a self top-up and its signature field.
 */
private val SelfTopupParams.accountId get() = targetId
/**
 * Recomputed from the account number on every read, so the request and the signature get the same
 * hash from the same input.
 */
private val RequisitesLegalTransferParams.requisitesHash get() = accountNumber.requisitesHash()
/**
 * isGoods reads vatIncluded.
 */
private val RequisitesLegalTransferParams.isGoods get() = vatIncluded
/**
 * The amount control token is always null for legal requisites confirmations.
 */
private val RequisitesLegalTransferParams.amountControlToken: String? get() = null
/**
 * Recomputed from the account number on every read, as for the legal variant.
 */
private val RequisitesPersonTransferParams.requisitesHash get() = accountNumber.requisitesHash()
/**
 * The amount control token is always null for person requisites confirmations.
 */
private val RequisitesPersonTransferParams.amountControlToken: String? get() = null

