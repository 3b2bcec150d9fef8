/*
 * Wraps the card network calls in Kotlin Result values for the card feature. Most public methods
 * build a request DTO, run the call inside executeRequest and turn the response into an entity or
 * outcome type, passing a failed Result on unchanged. Calls that carry the card number, CVV, PIN
 * or wallet provisioning data go to pciDssApi, while applications, statuses, public info and
 * screens go to api. For card details and PIN setting, cardRemoteConfig.isNewApiEnabled() is read
 * on each call and chooses between a two-factor endpoint and a deprecated one. The class keeps no
 * state beyond the two APIs and the config.
 */
package com.yandex.bank.feature.card.internal.repositories

import cardconfig.CardRemoteConfig
import carddetails.BankCardDetails
import cardentities.ActivationEntity
import com.yandex.bank.feature.card.api.dto.CardClaimingStatusRequest
import cardentities.CardMirDataEntity
import cardentities.CreateApplicationEntity
import cardentities.SamsungPayDataEntity
import cardmappers.toEntity
import cardrename.CardRenameScreen
import com.yandex.bank.core.utils.dto.mapData
import com.yandex.bank.core.utils.dto.mapWithStatus
import com.yandex.bank.core.utils.dto.toAuthorizationOutcome
import com.yandex.bank.core.utils.dto.toOldTwoFactorOutcome
import com.yandex.bank.core.utils.dto.toTwoFactorOutcome
import com.yandex.bank.core.utils.dto.toUnitOutcome
import com.yandex.bank.core.utils.ext.EmptyResponseBodyException
import com.yandex.bank.core.utils.ext.ErrorResponse
import com.yandex.bank.core.utils.ext.ErrorResponseException
import com.yandex.bank.core.utils.ext.executeRequest
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.card.api.entities.BankCardStatusEntity
import com.yandex.bank.feature.card.internal.entities.GetApplicationStatusEntity
import com.yandex.bank.feature.card.internal.network.CardApi
import com.yandex.bank.feature.card.internal.network.PciDssCardApi
import com.yandex.bank.feature.card.internal.network.dto.BankCardDetailsRequest
import com.yandex.bank.feature.card.internal.network.dto.BankCardPublicInfoRequest
import com.yandex.bank.feature.card.internal.network.dto.BankCardSetPinRequest
import com.yandex.bank.feature.card.internal.network.dto.BankCardSetPinStatus
import com.yandex.bank.feature.card.internal.network.dto.BankCardSetStatusRequest
import com.yandex.bank.feature.card.internal.network.dto.CardClaimingStaticInfoRequest
import com.yandex.bank.feature.card.internal.network.dto.CardRenameRequest
import com.yandex.bank.feature.card.internal.network.dto.CardSubmitRequest
import com.yandex.bank.feature.card.internal.network.dto.ClaimCardRequest
import com.yandex.bank.feature.card.internal.network.dto.CreateApplicationRequest
import com.yandex.bank.feature.card.internal.network.dto.GetApplicationStatusRequest
import com.yandex.bank.feature.card.internal.network.dto.GetApplicationStatusResponse
import com.yandex.bank.feature.card.internal.network.dto.GetPreparedMirDataRequest
import com.yandex.bank.feature.card.internal.network.dto.PrepareSamsungPayDataRequest
import com.yandex.bank.feature.divkit.api.dto.toEntity
import logging.Logger
import com.yandex.bank.core.utils.outcome.Outcome

/**
 * cardRemoteConfig is queried again on every getBankCardDetails and setBankCardPin call rather
 * than cached here, so the endpoint choice follows whatever the config returns at call time.
 */
internal class CardRepository(
    private val api: CardApi,
    private val pciDssApi: PciDssCardApi,
    private val cardRemoteConfig: CardRemoteConfig
) {

    /**
     * Claims a card by its PAN and CVV under the agreement, sending the 2FA operation id and
     * verification token with claimCardV2. toTwoFactorOutcome turns a success into an outcome
     * carrying an ActivationEntity with the application id, the same id that getCardClaimingStatus
     * takes.
     */
    suspend fun activateCard(
        pan: String,
        cvv: String,
        agreementId: String,
        idempotencyToken: String,
        verificationToken: String,
        operation2FaId: String
    ) = executeRequest {
        pciDssApi.claimCardV2(
            idempotencyToken = idempotencyToken,
            verificationToken = verificationToken,
            operationId = operation2FaId,
            request = ClaimCardRequest(
                number = pan,
                cvv = cvv,
                agreementId = agreementId
            )
        )
    }.fold(
        onSuccess = {
            Result.success(
                it.toTwoFactorOutcome { result ->
                    ActivationEntity(result.applicationId)
                }
            )
        },
        onFailure = { Result.failure(it) }
    )

    /**
     * The fold here runs inside executeRequest on the Result of api.createApplication, whereas
     * activateCard folds the Result returned by executeRequest. Either way a failure is passed on
     * unchanged, and a success becomes a CreateApplicationEntity whose title and description are
     * wrapped as constant Text.
     */
    suspend fun createApplication(
        cardId: String,
        operationId: String,
        verificationToken: String,
        idempotencyToken: String
    ) = executeRequest {
        val request = CreateApplicationRequest(cardId)
        api.createApplication(
            request = request,
            operationId = operationId,
            verificationToken = verificationToken,
            idempotencyToken = idempotencyToken
        ).fold(
            onSuccess = {
                Result.success(
                    it.toTwoFactorOutcome { result ->
                        CreateApplicationEntity(
                            applicationId = result.applicationId,
                            title = Text.constant(result.title),
                            text = Text.constant(result.description)
                        )
                    }
                )
            },
            onFailure = { Result.failure(it) }
        )
    }

    suspend fun getApplicationStatus(applicationId: String) = executeRequest {
        api.getApplicationStatus(GetApplicationStatusRequest(applicationId)).fold(
            onSuccess = {
                Result.success(
                    it.mapWithStatus { response ->
                        val status = when (response.status) {
                            // The when is an expression with no else branch, so every response
                            // status must map to an entity status here, and adding a response
                            // status requires a new branch.
                            GetApplicationStatusResponse.Status.PROCESSING ->
                                GetApplicationStatusEntity.Status.PROCESSING

                            GetApplicationStatusResponse.Status.SUCCESS ->
                                GetApplicationStatusEntity.Status.SUCCESS

                            GetApplicationStatusResponse.Status.FAILED ->
                                GetApplicationStatusEntity.Status.FAILED
                        }
                        // The timeout title and text are optional: a null in the response stays
                        // null rather than becoming a Text, while title and description are always
                        // wrapped.
                        GetApplicationStatusEntity(
                            status = status,
                            title = Text.constant(response.title),
                            text = Text.constant(response.description),
                            titleTimeout = response.titleTimeout?.let { Text.constant(it) },
                            textTimeout = response.descriptionTimeout?.let { Text.constant(it) },
                            cardId = response.cardId,
                            supportUrl = response.supportUrl
                        )
                    }
                )
            },
            onFailure = {
                Result.failure(it)
            }
        )
    }

    /** The user's cards that are not deleted. */
    suspend fun getBankCards() = executeRequest { api.getBankCardPublicInfo(BankCardPublicInfoRequest()) }.map { it.cards }

    /**
     * Returns the full card number and CVV. With the new API off, only the card id is sent to the
     * deprecated endpoint. verificationToken, idempotencyToken and operationId are ignored, and
     * any success is wrapped straight into Outcome.Success, so that path never asks for a
     * two-factor step.
     */
    suspend fun getBankCardDetails(
        verificationToken: String,
        idempotencyToken: String,
        operationId: String,
        cardId: String,
    ) = executeRequest {
        if (!cardRemoteConfig.isNewApiEnabled()) {
            // The labelled return makes this Result the lambda's value and skips the two-factor
            // call below.
            return@executeRequest pciDssApi.getBankCardDetailsDepracated(BankCardDetailsRequest(cardId)).map {
                Outcome.Success(BankCardDetails(it.number, it.cvv))
            }
        }

        val result = pciDssApi.getBankCardDetails(
            verificationToken = verificationToken,
            idempotencyToken = idempotencyToken,
            operationId = operationId,
            request = BankCardDetailsRequest(cardId)
        )

        // This uses toOldTwoFactorOutcome, unlike the toTwoFactorOutcome used in activateCard and
        // createApplication; the success value is again reduced to number and CVV.
        result.fold(
            onSuccess = {
                Result.success(
                    it.toOldTwoFactorOutcome { details ->
                        BankCardDetails(details.number, details.cvv)
                    }
                )
            },
            onFailure = { Result.failure(it) }
        )
    }

    /** The status of the claim that made [applicationId]: processing, or done with the card's id, or failed. */
    suspend fun getCardClaimingStatus(applicationId: String) = executeRequest {
        api.getCardClaimingStatus(CardClaimingStatusRequest(applicationId))
    }

    /**
     * mapCatching rather than map: if response.toEntity() throws, the exception comes back as a
     * failed Result instead of escaping to the caller.
     */
    suspend fun getCardActivationInfo(agreementId: String) = executeRequest {
        api.getCardClaimingStaticInfo(
            request = CardClaimingStaticInfoRequest(agreementId)
        )
    }.mapCatching { response ->
        response.toEntity()
    }

    /**
     * Requests card data prepared for the given device and wallet; only response.cardDetail is
     * kept in the entity.
     */
    suspend fun getCardMirData(
        cardId: String,
        deviceId: String,
        walletId: String,
        idempotencyToken: String
    ) = executeRequest {
        pciDssApi.getPreparedMirData(
            idempotencyToken = idempotencyToken,
            request = GetPreparedMirDataRequest(
                cardId = cardId,
                deviceId = deviceId,
                walletId = walletId
            )
        )
    }.map { response ->
        CardMirDataEntity(cardData = response.cardDetail)
    }

    /**
     * The response's div payload is converted through mapData with the divkit toEntity mapper
     * inside executeRequest, so the lambda itself yields the declared Result<CardRenameScreen>.
     */
    suspend fun getCardRenameScreen(trustCardId: String): Result<CardRenameScreen> {
        return executeRequest {
            api.getCardRenameScreen(CardRenameRequest(trustCardId))
                .map { it.mapData { div -> div.toEntity() } }
        }
    }

    /**
     * Unlike getCardMirData, the conversion runs inside executeRequest with mapCatching, so a
     * throw while building the entity ends as a failed Result. The parameter order here is
     * walletId before deviceId, the reverse of getCardMirData, so positional callers must not swap
     * them.
     */
    suspend fun getCardSamsungPayData(
        cardId: String,
        walletId: String,
        deviceId: String,
        idempotencyToken: String,
    ) = executeRequest {
        pciDssApi.getCardSamsungPayData(
            idempotencyToken = idempotencyToken,
            request = PrepareSamsungPayDataRequest(
                cardId = cardId,
                walletId = walletId,
                deviceId = deviceId
            )
        ).mapCatching { data -> SamsungPayDataEntity(data.cardInfoPayload) }
    }

    /**
     * With the new API off, the PIN goes to the deprecated endpoint without verificationToken or
     * operationId, and a success becomes Outcome.Success(Unit). Otherwise the two-factor
     * endpoint's response is converted by toUnitOutcome.
     */
    suspend fun setBankCardPin(
        cardId: String,
        pin: String,
        idempotencyToken: String,
        verificationToken: String,
        operationId: String,
    ) = executeRequest {
        if (!cardRemoteConfig.isNewApiEnabled()) {
            return@executeRequest setBankCardPinDeprecatedApiRequest(cardId, pin, idempotencyToken).map {
                Outcome.Success(it)
            }
        }

        val result = pciDssApi.setBankCardPin(
            verificationToken = verificationToken,
            operationId = operationId,
            idempotencyToken = idempotencyToken,
            request = BankCardSetPinRequest(
                cardId = cardId,
                pin = pin
            )
        )

        result.fold(
            onSuccess = { Result.success(it.toUnitOutcome()) },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * Turns the deprecated endpoint's status-in-body reply into a Result. A transport failure
     * passes through, SUCCESS gives Result.success(Unit), and any other status gives a failure
     * built from the body's error.
     */
    private suspend fun setBankCardPinDeprecatedApiRequest(
        cardId: String,
        pin: String,
        idempotencyToken: String
    ): Result<Unit> {
        return pciDssApi.setBankCardPinDeprecated(
            request = BankCardSetPinRequest(cardId, pin),
            idempotencyToken = idempotencyToken,
        ).fold(
            onSuccess = {
                val error = it.error
                if (error != null) {
                    // The error is logged whenever the body carries one, even when the status is
                    // SUCCESS.
                    Logger.setTag("[setBankCardPin]")
                    Logger.log("Got error: $error")
                }
                if (it.status == BankCardSetPinStatus.SUCCESS) {
                    Result.success(Unit)
                } else {
                    // A numeric error code becomes an ErrorResponseException, anything else an empty body error
                    val code = error?.code
                    // For example, code "42" gives intCode 42 and an ErrorResponseException with
                    // code 42 and the error's message. A code of "E1", a null code or a missing
                    // error gives EmptyResponseBodyException.
                    val intCode = code?.toIntOrNull()
                    if (error != null && code != null && intCode != null) {
                        Result.failure(
                            ErrorResponseException(
                                ErrorResponse(code = intCode, message = error.message),
                                null
                            )
                        )
                    } else {
                        Result.failure(EmptyResponseBodyException())
                    }
                }
            },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * Sends the new status with idempotency and verification tokens but no operation id. A success
     * is converted by toAuthorizationOutcome rather than a two-factor mapper.
     */
    suspend fun setBankCardStatus(
        cardId: String,
        status: BankCardStatusEntity,
        idempotencyToken: String,
        verificationToken: String,
    ) = executeRequest {
        api.setBankCardStatus(
            request = BankCardSetStatusRequest(
                cardId = cardId,
                status = status
            ),
            idempotencyToken = idempotencyToken,
            verificationToken = verificationToken
        )
    }.fold(
        onSuccess = {
            Result.success(it.toAuthorizationOutcome())
        },
        onFailure = { Result.failure(it) }
    )

    /**
     * Returns the Result from executeRequest as is, with no mapping of the response.
     */
    suspend fun submitIssue(
        applicationId: String,
        idempotencyToken: String,
        agreementId: String
    ) = executeRequest {
        api.submitCardIssue(
            request = CardSubmitRequest(applicationId, agreementId),
            idempotencyToken = idempotencyToken
        )
    }
}
