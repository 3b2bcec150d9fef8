/*
 * Turns Transfer2Api's two SBPay enrolment calls into results for the screen, always for the one
 * tokenIntentId given at construction. fetchFpsPayInfo maps the info reply into FpsPayInfo or into
 * a BanksResult.Failure; a failed request itself stays a failure of the outer Result, because
 * Result.map only touches successes. enrollFpsPay sends the chosen account under an idempotency
 * token taken for the pair of tokenIntentId and verificationToken, and reduces the reply to an
 * Outcome<Unit>.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.data

import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.core.utils.dto.DataWithStatusResponse
import com.yandex.bank.core.utils.dto.toUnitOutcome
import com.yandex.bank.core.utils.ext.executeRequest
import com.yandex.bank.core.utils.outcome.Outcome
import com.yandex.bank.feature.transfer.version2.internal.network.Transfer2Api
import com.yandex.bank.feature.transfer.version2.internal.network.dto.fpspay.FpsPayEnrollRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.fpspay.FpsPayInfoRequest
import results.BanksResult

/** The SBPay enrolment of the request [tokenIntentId]: what the screen shows, and the enrolment of the chosen account. */
internal class FpsPayRepository(private val api: Transfer2Api, private val tokenIntentId: String) {

    /** A refusal the server explains is a [BanksResult.Failure]. */
    suspend fun fetchFpsPayInfo(): Result<BanksResult<FpsPayInfo>> =
        executeRequest { api.getFpsPayInfo(FpsPayInfoRequest(tokenIntentId)) }.map { response ->
            val data = response.successData
            // A Success needs both the SUCCESS status and data, so a SUCCESS reply without data
            // falls to the failure branch.
            if (response.status == DataWithStatusResponse.Status.SUCCESS && data != null) {
                BanksResult.Success(
                    FpsPayInfo(
                        data.title, data.description, data.buttonText, data.buttonDescription,
                        data.accounts.map { FpsPayAccount(it.agreementId, it.title, it.type) }
                    )
                )
            } else {
                // Without failData the title is the status name, so a SUCCESS reply lacking data
                // gives Failure("SUCCESS", null).
                BanksResult.Failure(response.failData?.title ?: response.status.name, response.failData?.description)
            }
        }

    /** Sent again with [verificationToken] and the [interactionToken] of the second factor the server asked for. */
    suspend fun enrollFpsPay(
        verificationToken: String?,
        interactionToken: String?,
        idempotencyTokenProvider: IdempotencyTokenProvider,
        agreementId: String?
    ): Result<Outcome<Unit>> =
        idempotencyTokenProvider.withIdempotencyTokenFor(tokenIntentId to verificationToken) { token ->
            executeRequest { api.enrollFpsPay(verificationToken, token, FpsPayEnrollRequest(tokenIntentId, agreementId, interactionToken)) }
        }.map { it.toUnitOutcome() }
}
