/*
 * Fetches and updates a card's period spending limits through CardApi and turns the network DTOs
 * into cardlimits models. getPeriodLimitsInfo maps each returned limit into a CardPeriodLimit and
 * fills in defaults for a missing currency or hint list. setPeriodLimits sends one setting key and
 * amount, then maps the reply status onto a SetPeriodLimitsResult inside an Outcome. In both
 * methods a failure from runCatchingResponse is returned as Result.failure with the same
 * throwable.
 */
package com.yandex.bank.feature.card.internal.data

import cardlimits.CardPeriodLimit
import cardlimits.CommunicationFullScreenInfoBinding
import cardlimits.LimitHint
import cardlimits.SetPeriodLimitsResult
import com.yandex.bank.core.utils.NumberFormatUtils
import com.yandex.bank.core.utils.dto.processSecondAuthorization
import com.yandex.bank.core.utils.ext.runCatchingResponse
import com.yandex.bank.core.utils.outcome.Outcome
import com.yandex.bank.feature.card.internal.network.CardApi
import com.yandex.bank.feature.card.internal.network.dto.GetPeriodLimitsRequest
import com.yandex.bank.feature.card.internal.network.dto.SetPeriodLimitsRequest
import com.yandex.bank.feature.card.internal.network.dto.SetPeriodLimitsResponse
import moneymapping.toMoneyEntity
import java.math.BigDecimal

internal class CardLimitsRepository(private val api: CardApi) {

    suspend fun getPeriodLimitsInfo(cardId: String): Result<CommunicationFullScreenInfoBinding> {
        // Only the success branch transforms data, and the limits keep the order in which the
        // response lists them.
        return runCatchingResponse { api.getPeriodLimitsInfo(GetPeriodLimitsRequest(cardId)) }.fold(
            onSuccess = { response ->
                val response = response.limits.map {
                    // Currency falls back to the RUB ISO code when it is null or blank, so a limit
                    // with currency "" still gets RUB. A null limitHints becomes an empty list,
                    // and a hint with no upperLimit gets a null max while its lowerLimit is always
                    // converted.
                    CardPeriodLimit(
                        settingKey = it.settingKey,
                        title = it.periodTitle,
                        hint = it.inputTitle,
                        value = it.defaultValue,
                        currency = it.currency.takeIf { currency ->
                            currency.isNullOrBlank().not()
                        } ?: NumberFormatUtils.Currencies.RUB.iso,
                        limitHints = it.limitHints?.map { limitHint ->
                            LimitHint(
                                range = LimitHint.Range(
                                    min = limitHint.condition.lowerLimit.toMoneyEntity(),
                                    max = limitHint.condition.upperLimit?.toMoneyEntity()
                                ),
                                hint = limitHint.hint
                            )
                        } ?: emptyList(),
                        isSelected = it.selected
                    )
                }
                Result.success(
                    CommunicationFullScreenInfoBinding(
                        limits = response
                    )
                )
            },
            onFailure = {
                Result.failure(it)
            }
        )
    }

    /**
     * Both tokens are passed to the call as given, and the response goes through
     * processSecondAuthorization before its status is read.
     */
    suspend fun setPeriodLimits(
        cardId: String,
        settingKey: String,
        amount: BigDecimal,
        idempotencyToken: String,
        verificationToken: String
    ): Result<Outcome<SetPeriodLimitsResult>> =
        runCatchingResponse {
            // Card id, setting key and amount go into the request body, while the two tokens are
            // separate arguments to the API call.
            api.setPeriodLimits(
                request = SetPeriodLimitsRequest(
                    cardId = cardId,
                    settingKey = settingKey,
                    value = amount
                ),
                idempotencyToken = idempotencyToken,
                verificationToken = verificationToken
            )
        }.fold(
            onSuccess = { response ->
                response.processSecondAuthorization {
                    // The when is the lambda's value, so it must cover every status, and a new
                    // status constant needs a branch here. A FAILED reply carries its errorText
                    // into Failed.
                    when (it.status) {
                        SetPeriodLimitsResponse.Status.SUCCESS -> SetPeriodLimitsResult.Saved
                        SetPeriodLimitsResponse.Status.FAILED -> SetPeriodLimitsResult.Failed(it.errorText)
                        SetPeriodLimitsResponse.Status.PROCESSING -> SetPeriodLimitsResult.Processing
                    }
                }
            },
            onFailure = {
                Result.failure(it)
            }
        )
}
