/*
 * Binds, verifies and unbinds payment cards and SBP tokens through a mobile backend and a diehard
 * backend, wrapping each request promise in eventReporter.trackPromise so an analytics event
 * accompanies it. Card binding v2 serializes the card fields, encrypts them with the cipher,
 * registers the encrypted data as a binding, verifies that binding, and then polls either the
 * verification status or the binding payment status depending on useVerificationPolling. Every
 * polling path creates its own CancellationToken and stores it in activePollingToken, which cancel
 * and cancelPolling mark as cancelled. When a poll completes, it clears the field only if the
 * field still holds that poll's own token, so a token stored by a newer poll is kept.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.CancellationToken
import com.yandex.xplat.common.ParamsMap as JsonMap
import com.yandex.xplat.common.JsonSerializer
import com.yandex.xplat.common.Log
import com.yandex.xplat.common.PollingInterval
import com.yandex.xplat.common.PollingOptions
import com.yandex.xplat.common.Promise
import com.yandex.xplat.common.YSError
import com.yandex.xplat.common.poll
import com.yandex.xplat.common.reject
import com.yandex.xplat.common.resolve
import com.yandex.payment.sdk.core.data.Payer
import diehard.BindNewCardRequest
import diehard.CheckPaymentRequest
import diehard.DiehardBackendApi
import diehard.UnbindCardRequest
import holders.ValueHolder
import paymentcore.BindCardCallback
import paymentcore.BindSbpTokenRequest
import paymentsdk.BindSbpTokenResponse
import paymentcore.BindingPollingHandler
import paymentcore.BoundCard
import paymentcore.Cancellable
import paymentcore.CardBindingService
import paymentcore.CardDataCipher
import paymentcore.CardDataCipherResult
import paymentcore.CheckVerificationRequest
import paymentcore.CodeResendResult
import paymentcore.EventReporter
import paymentcore.NewCardBindingRequest
import paymentcore.PollingConfig
import paymentcore.PurchaseIdListener
import paymentcore.SbpTokenCallback
import paymentcore.SbpVerifyResult
import paymentcore.UnbindSbpTokenRequest
import paymentcore.UnbindSbpTokenResponse
import paymentcore.VerificationPollingHandler
import paymentcore.VerifyBindingRequest
import paymentcore.VerifySbpTokenRequest

/**
 * All polling paths share one activePollingToken field, so cancel reaches only the poll that
 * started most recently; starting another poll replaces the stored reference.
 */
internal class BindingService(
    private val authHolder: Payer,
    private val config: ValueHolder,
    private val resultHandler: JsonSerializer,
    private val storage: CardDataCipher,
    private val backendApi: MobileBackendApi,
    private val diehardApi: DiehardBackendApi,
    private val merchantId: String?,
    private val maxAttempts: Int,
    private val useVerificationPolling: Boolean,
    private val eventReporter: EventReporter,
    private val bindingIdStore: PurchaseIdListener,
    private val pollingConfig: PollingConfig
) : CardBindingService, Cancellable {

    /**
     * Null when no poll is running, after a poll finishes while still being the latest, or after
     * cancel or cancelPolling.
     */
    private var activePollingToken: CancellationToken? = null

    /**
     * Sends the raw card fields in a single diehard request; the resulting BoundCard carries no
     * payment info, and only the first six card digits go to the analytics event.
     */
    override fun bind(card: NewCard): Promise<BoundCard> {
        AnalyticsContext.events.let { logger ->
            eventReporter.reportEvent(AnalyticsContext.simpleEvent("card_bound"))
            // Here maxAttempts is always sent, unlike in innerBindV2Step1 where it depends on
            // merchantId.
            val bindRequest = BindNewCardRequest(
                authHolder.oauthToken,
                config.value as String?,
                card.cardNumber,
                card.expirationMonth,
                card.expirationYear,
                card.cvn,
                this.maxAttempts
            )
            return eventReporter.trackPromise(
                logger.bindCard(
                    card.cardNumber.take(6),
                    BindCardApiVersionForAnalytics.v1
                ),
                diehardApi.bindNewCard(bindRequest)
                    .then {
                        BoundCard(it.cardId, null)
                    }
            )
        }
    }

    /**
     * Rejects at once when the OAuth token is null, before any serialization or encryption; that
     * early check is what makes the non-null assertion in innerBindV2Step1 hold.
     */
    override fun bindV2(card: NewCard, callback: BindCardCallback): Promise<BoundCard> {
        AnalyticsContext.events.let { logger ->
            eventReporter.reportEvent(AnalyticsContext.simpleEvent("card_bound"))
            return eventReporter.trackPromise(
                logger.bindCard(
                    card.cardNumber.take(6),
                    BindCardApiVersionForAnalytics.v2
                ),
                if (authHolder.oauthToken == null) reject(
                    CardBindingServiceError(
                        ExternalErrorKind.authorization,
                        ExternalErrorTrigger.internal_sdk,
                        null,
                        "Unable to bind a new card: OAuth token is empty."
                    ))
                else
                    JsonMap().let {
                        // The four card fields are collected in a map, which is serialized and
                        // then encrypted as a whole.
                        it.putString("cvn", card.cvn)
                        it.putString("card_number", card.cardNumber)
                        it.putString("expiration_year", card.expirationYear)
                        it.putString("expiration_month", card.expirationMonth)
                        // serialize returns a result holder rather than throwing, so a failure
                        // turns into a rejected promise on the next step.
                        resultHandler.serialize(it)
                    }.let {
                        if (it.isError()) reject(it.getError())
                        else {
                            // Encrypt, register and verify-and-poll run strictly in sequence; a
                            // rejection at any stage skips the later stages.
                            storage.encrypt(it.getValue())
                                .flatThen { innerBindV2Step1(it) }
                                .flatThen { innerBindV2Step2(it, callback) }
                        }
                    }
            )
        }
    }

    // Registers the encrypted card data as a new binding.
    private fun innerBindV2Step1(cardDataCipherResult: CardDataCipherResult): Promise<NewCardBindingResponse> {
        // maxAttempts is sent only without a merchant: with merchantId "m1" this argument is null,
        // and with a null merchantId it is maxAttempts.
        val bindRequest = NewCardBindingRequest(
            authHolder.oauthToken!!,
            config.value as String?,
            cardDataCipherResult.encryptedData,
            cardDataCipherResult.keyId,
            if (merchantId == null) maxAttempts else null
        )
        return eventReporter.trackPromise(
            AnalyticsContext.simpleEvent("bind_new_card_binding"),
            diehardApi.newCardBinding(bindRequest)
        )
    }

    // Verifies the new binding and then polls for its final status.
    private fun innerBindV2Step2(bindingResponse: NewCardBindingResponse, callback: BindCardCallback): Promise<BoundCard> {
        // The binding id returned by step 1 is the id that gets verified here and also the card id
        // reported later by verification polling.
        val verifyRequest = VerifyBindingRequest(bindingResponse.bindingId, merchantId)
        eventReporter.reportEvent(
            AnalyticsContext.event(
                "bind_new_card_binding_completed",
                JsonMap().apply { putString("bind_card_binding_id", bindingResponse.bindingId) }
            )
        )
        return eventReporter.trackPromise(
            AnalyticsContext.simpleEvent("bind_new_card_verify_verify"),
            backendApi.verifyBinding(verifyRequest)
        ).flatThen {
            // The purchase id reaches the listener before polling starts, so it is delivered even
            // if polling later fails or is cancelled.
            bindingIdStore.onPurchaseId(it.purchaseId)
            eventReporter.reportEvent(
                AnalyticsContext.event(
                    "bind_new_card_verify_completed",
                    JsonMap().apply { putString("bind_card_purchase_id", it.purchaseId) }
                )
            )
            // Both branches resolve to a BoundCard; the analytics event records which polling mode
            // was chosen.
            eventReporter.trackPromise(
                AnalyticsContext.event(
                    "bind_new_card_verify_polling_status",
                    JsonMap().apply { putBoolean("use_verification_polling", useVerificationPolling) }
                ),
                if (useVerificationPolling) performCardVerificationPolling(
                    bindingResponse.bindingId,
                    it.purchaseId,
                    DefaultVerificationPollingHandler(
                        callback,
                        eventReporter
                    )
                ) else performBindCardPolling(
                    it.purchaseId,
                    DefaultBindingPollingHandler(
                        callback,
                        eventReporter
                    )
                )
            )
        }
    }

    /**
     * Verifies an already existing card: this follows the same path as innerBindV2Step2, with
     * cardId used as the binding id, but without the bind-progress events.
     */
    override fun verify(cardId: String, callback: BindCardCallback): Promise<BoundCard> {
        val params = JsonMap()
        params.putString("card_id", cardId)
        params.putBoolean("use_verification_polling", useVerificationPolling)
        return eventReporter.trackPromise(
            AnalyticsContext.event("verify_card", params),
            if (authHolder.oauthToken == null) reject(
                CardBindingServiceError(
                    ExternalErrorKind.authorization,
                    ExternalErrorTrigger.internal_sdk,
                    null,
                    "Unable to bind a new card: OAuth token is empty."
                ))
            else
                backendApi.verifyBinding(VerifyBindingRequest(cardId, merchantId))
                    .flatThen {
                        bindingIdStore.onPurchaseId(it.purchaseId)
                        if (useVerificationPolling) performCardVerificationPolling(
                            cardId,
                            it.purchaseId,
                            DefaultVerificationPollingHandler(callback, eventReporter)
                        ) else performBindCardPolling(
                            it.purchaseId,
                            DefaultBindingPollingHandler(callback, eventReporter)
                        )
                    }
        )
    }

    /**
     * Carries only the token id; no OAuth token is attached on this path.
     */
    override fun unbindSbpToken(tokenId: String): Promise<UnbindSbpTokenResponse> {
        val unbindRequest = UnbindSbpTokenRequest(tokenId)
        val params = JsonMap()
        params.putOptionalString("sbp_token_id", tokenId)
        return eventReporter.trackPromise(
            AnalyticsContext.event("unbind_sbp_token", params),
            backendApi.unbindSbpToken(unbindRequest)
        )
    }

    /**
     * The OAuth token is passed as it is, even when null, because there is no local null check
     * here; the backend response is reduced to Unit.
     */
    override fun unbind(cardId: String): Promise<Unit> {
        val unbindRequest = UnbindCardRequest(authHolder.oauthToken, cardId)
        return eventReporter.trackPromise(
            AnalyticsContext.event("unbind_card", JsonMap().apply { putString("card_id", cardId) }),
            diehardApi.unbindCard(unbindRequest)
                .then { Unit }
        )
    }

    /**
     * The redirect URI is logged under the sbp_token_id key, and the request sends false as its
     * final flag, unlike requestCodeResend.
     */
    override fun verifySbpToken(sbpRedirectUri: String, verificationId: String, guess: String, method: ChallengeMethod): Promise<SbpVerifyResult> {
        return eventReporter.trackPromise(
            AnalyticsContext.let {
                val params = JsonMap()
                params.putString("sbp_token_id", sbpRedirectUri)
                params.putString("verification_id", verificationId)
                it.event("verify_sbp_token", params)
            },
            VerifySbpTokenRequest(
                sbpRedirectUri,
                verificationId,
                guess,
                method,
                false
            ).let { request ->
                backendApi.verifySbpPayment(request).then {
                    // Only the exact status "success" counts as a correct guess; any other value,
                    // including an unexpected one, maps to incorrect.
                    SbpVerifyResult(
                        if (it.status == "success") SbpVerifyGuessStatus.correct else SbpVerifyGuessStatus.incorrect,
                        it.details
                    )
                }
            }
        )
    }

    /**
     * Reuses the same verification endpoint with the SMS challenge method and true as the final
     * flag to request a new code.
     */
    override fun requestCodeResend(sbpRedirectUri: String, verificationId: String): Promise<CodeResendResult> {
        return eventReporter.trackPromise(
            AnalyticsContext.let {
                val params = JsonMap()
                params.putString("sbp_token_id", sbpRedirectUri)
                params.putString("verification_id", verificationId)
                it.event("verification_resend_code", params)
            },
            VerifySbpTokenRequest(
                sbpRedirectUri,
                verificationId,
                "",
                ChallengeMethod.smsChallenge,
                true
            ).let { request ->
                backendApi.verifySbpPayment(request).flatThen {
                    // The response must include denyResendUntil; without it the promise is
                    // rejected even though the request itself succeeded.
                    val denyResendUntil = it.denyResendUntil
                    if (denyResendUntil != null) resolve(CodeResendResult(denyResendUntil))
                    else
                        reject(YSError("Expected deny resend until field in resend code response", null))
                }
            }
        )
    }

    /**
     * The caller first receives the payment URL through the callback, and the payment is then
     * polled until the handler reports a final state.
     */
    override fun bindSbpToken(sbpPaymentToken: String, callback: SbpTokenCallback): Promise<PaymentPollingResult> {
        // Reports the received purchase token and polls the payment status until it completes.
        fun bindSbpResult(r: BindSbpTokenResponse): Promise<PaymentPollingResult> {
            // The three callbacks passed to the handler do nothing, so progress is visible only
            // through the analytics events and the returned promise.
            val handler = DefaultSbpPollingHandler(
                {},
                {},
                {},
                eventReporter
            )
            callback.onResponse(r.paymentUrl)
            val paymentToken = r.purchaseToken
            eventReporter.reportEvent(
                AnalyticsContext.event(
                    "bind_sbp_token_received_purchase_token",
                    JsonMap().apply { putString("sbp_bind_purchase_token", r.purchaseToken) }
                )
            )
            // A fresh token is stored before polling so that cancel can stop this poll.
            val activeToken = CancellationToken()
            activePollingToken = activeToken
            // Each attempt calls checkPayment, the handler decides whether polling continues, and
            // toResult converts the final response into a PaymentPollingResult.
            return poll(
                {
                    diehardApi.checkPayment(CheckPaymentRequest(paymentToken))
                },
                { handler.handle(it) },
                PollingOptions(null,
                    PollingInterval(pollingConfig.interval), pollingConfig.timeout,
                    activeToken
                )
            ).flatThen { handler.toResult(it) }
                .then {
                    // success_payment is reported only after toResult succeeds.
                    eventReporter.reportEvent(AnalyticsContext.simpleEvent("success_payment"))
                    it
                }
                .catch {
                    // Logs and reports the failure, then rejects again so that the caller still
                    // sees the error.
                    Log.error("Check status polling failed: " + it.message)
                    eventReporter.reportEvent(AnalyticsContext.events.pollingFailed(it.message))
                    reject(it)
                }
                .finally { if (activePollingToken === activeToken) activePollingToken = null }
        }

        return eventReporter.trackPromise(
            AnalyticsContext.simpleEvent("bind_sbp_token"),
            BindSbpTokenRequest(sbpPaymentToken).let { request ->
                backendApi.bindSbpToken(request).flatThen(::bindSbpResult)
            }
        )
    }

    /**
     * Once the token is marked cancelled and the field is set to null, the finished poll's finally
     * finds a different value in the field and leaves it null.
     */
    override fun cancelPolling() {
        activePollingToken?.cancelled = true
        activePollingToken = null
    }

    /**
     * Behaves exactly like cancelPolling.
     */
    override fun cancel() {
        activePollingToken?.cancelled = true
        activePollingToken = null
    }

    // Polls the binding payment status; the polling can be stopped through the active token.
    private fun performBindCardPolling(token: String, pollingHandler: BindingPollingHandler): Promise<BoundCard> {
        val activeToken = CancellationToken()
        activePollingToken = activeToken
        return poll(
            {
                // Polls the binding payment check on the diehard backend, not the mobile backend's
                // verification check.
                diehardApi.checkBindingPayment(CheckPaymentRequest(token))
            },
            { pollingHandler.handle(it) },
            PollingOptions(null,
                PollingInterval(pollingConfig.interval),
                pollingConfig.timeout,
                activeToken
            )
        )
            .then {
                BoundCard(it.cardId, it.paymentInfo)
            }
            .catch {
                // The handler is stopped before the error is passed on, so its callback stops
                // receiving updates even on timeout or cancellation.
                Log.error("Check status polling failed: " + it.message)
                pollingHandler.stop()
                reject(it)
            }
            .finally { if (activePollingToken === activeToken) activePollingToken = null }
    }

    // Polls the card verification status; the polling can be stopped through the active token.
    private fun performCardVerificationPolling(bindingId: String, token: String, pollingHandler: VerificationPollingHandler): Promise<BoundCard> {
        // Each attempt sends both the binding id and the purchase id to the verification check.
        val activeToken = CancellationToken()
        activePollingToken = activeToken
        return poll(
            {
                backendApi.checkVerification(CheckVerificationRequest(bindingId, token))
            },
            {
                pollingHandler.handle(it)
            },
            PollingOptions(null,
                PollingInterval(pollingConfig.interval),
                pollingConfig.timeout,
                activeToken
            )
        )
            .then {
                // The response provides only payment info, so the card id comes from the bindingId
                // argument.
                BoundCard(bindingId, it.paymentInfo)
            }
            .catch {
                Log.error("Check status polling failed: " + it.message)
                // Same failure handling as performBindCardPolling: stop the handler, then reject.
                pollingHandler.stop()
                reject(it)
            }
            .finally { if (activePollingToken === activeToken) activePollingToken = null }
    }
}
