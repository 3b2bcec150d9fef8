/*
 * Runs the shared code-confirmation flow for a card's second factor. requestOtp asks the server to
 * send a code for params.trackId, and validateOtp checks a typed code against that track. A right
 * code ends with completeValidation, which puts the verification token into a bundle under
 * CardSecondFactorHelperImpl.RESULT_KEY for parseSecondFactorResult to read. Each network call
 * runs inside an idempotency token that is keyed per request.
 */
package com.yandex.bank.feature.card.internal.interactors

import android.os.Bundle
import androidx.core.os.bundleOf
import codeconfirmation.CodeConfirmationAnalyticsImpl
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.core.utils.ext.executeRequest
import com.yandex.bank.feature.card.api.CardSecondFactorHelper
import com.yandex.bank.feature.card.internal.data.CardSecondFactorHelperImpl
import com.yandex.bank.feature.card.internal.network.CardApi
import com.yandex.bank.feature.card.internal.network.dto.SendTrackCodeRequest
import com.yandex.bank.feature.card.internal.network.dto.VerifyTrackCodeRequest
import com.yandex.bank.feature.card.internal.network.dto.VerifyTrackCodeResponse
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationParams
import com.yandex.bank.sdk.screens.registration.domain.OtpResponseDataEntity
import com.yandex.bank.sdk.screens.registration.domain.OtpValidationResultEntity
import interactor.CodeConfirmationInteractor

/**
 * The second factor a card request waits on: a code sent by SMS for the server's track; a right code gives the
 * verification token that the card screen sends the request again with.
 */
internal class CardSecondFactorInteractor(
    override val params: CodeConfirmationParams.SecondFactor,
    private val api: CardApi
) : CodeConfirmationInteractor {

    /**
     * No code data is held up front; the length and retry interval come only from requestOtp's
     * answer.
     */
    override fun getOtpResponse(): OtpResponseDataEntity? = null

    override fun isSmsRetrieverEnabled() = false

    override fun createAnalyticsInteractor(reporter: AppAnalyticsReporter) = CodeConfirmationAnalyticsImpl(reporter)

    /**
     * The token is keyed by the track id alone, so every send for one track uses the same key. The
     * answer's code length and retry interval become the OtpResponseDataEntity.
     */
    override suspend fun requestOtp(idempotencyTokenProvider: IdempotencyTokenProvider) =
        idempotencyTokenProvider.withIdempotencyTokenFor(params.trackId) { token ->
            executeRequest { api.sendTrackCode(SendTrackCodeRequest(params.trackId), token) }
        }.map { OtpResponseDataEntity(it.codeLength, it.retryInterval) }

    /** A wrong code with no attempt left blocks the track: a new code is to be asked for. */
    override suspend fun validateOtp(code: String, attempt: Int, idempotencyTokenProvider: IdempotencyTokenProvider) =
        idempotencyTokenProvider.withIdempotencyTokenFor(params.trackId to code) { token ->
            executeRequest { api.verifyTrackCode(VerifyTrackCodeRequest(params.trackId, code), token) }
        }.map {
            // The token here is keyed by the pair of track and code, so each different code gets
            // its own key.
            when (it.status) {
                // checkNotNull throws IllegalStateException if the server says OK but sends no
                // token.
                VerifyTrackCodeResponse.Status.OK -> OtpValidationResultEntity.Success(checkNotNull(it.verificationToken))
                // attemptsLeft 0 marks the track as blocked. Values such as 2, or a null, do not
                // block it, because null == 0 is false.
                VerifyTrackCodeResponse.Status.CODE_MISMATCH -> OtpValidationResultEntity.Error(isBlocked = it.attemptsLeft == 0)
            }
        }

    /**
     * parseSecondFactorResult reads this bundle back. checkNotNull throws IllegalStateException
     * for a Success that has no token.
     */
    override fun completeValidation(result: OtpValidationResultEntity.Success, onComplete: (Bundle) -> Unit) =
        onComplete(bundleOf(CardSecondFactorHelperImpl.RESULT_KEY to CardSecondFactorHelper.SecondFactorResult.VerificationToken(checkNotNull(result.verificationToken))))

    /**
     * Uses the same key as the success result. A bundle that lacks the key also parses as Cancel.
     */
    override fun getCancelResult() = bundleOf(CardSecondFactorHelperImpl.RESULT_KEY to CardSecondFactorHelper.SecondFactorResult.Cancel)
}
