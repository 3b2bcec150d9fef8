/*
 * Fetches cashback promos for an agreement and submits a user's chosen promo categories through
 * the cashback API. Each call is wrapped in apiCall, so both methods return a Result. Promo
 * loading runs inside a Cacheable request with useCache = false and reports one analytics outcome
 * per call. Category submission turns the server's response code string into a SelectedCodeStatus.
 */
package com.yandex.bank.feature.cashback.impl.repositiories

import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.common.data.Cacheable
import com.yandex.bank.sdk.network.apiCall
import com.yandex.bank.feature.cashback.impl.dto.requests.DecisionsRequest
import com.yandex.bank.feature.cashback.impl.dto.requests.MakeCashbackPromoDecisionRequest
import com.yandex.bank.feature.cashback.impl.dto.requests.PromosRequest
import com.yandex.bank.feature.cashback.impl.dto.responses.toCashbackPromos
import com.yandex.bank.feature.cashback.impl.entities.CashbackSelectorCategoryEntity
import com.yandex.bank.feature.cashback.impl.entities.SelectedCodeStatus
import com.yandex.bank.feature.cashback.impl.network.CashbackApi
import cashback.CashbackPromos

internal class CashbackRepository(
    private val cashbackApi: CashbackApi,
    private val reporter: AppAnalyticsReporter
) {

    /**
     * Held per repository instance; getPromos is its only user in this class.
     */
    private val promosCache = Cacheable<CashbackPromos>()

    suspend fun getPromos(agreementId: String): Result<CashbackPromos> {
        // The whole fetch, mapping and reporting block runs as the body of this request, and its
        // Result is what getPromos returns.
        return promosCache.request(useCache = false) {
            val promos = apiCall {
                cashbackApi.getPromos(
                    body = PromosRequest(agreementId = agreementId)
                )
            }.map { it.toCashbackPromos() }

            // A Result is either a success or a failure, so each call reports exactly one
            // analytics event, OK or ERROR.
            if (promos.isSuccess) {
                reporter.reportCashbackGetPromoResult(AppAnalyticsReporter.CashbackGetPromoResultResult.OK)
            }
            if (promos.isFailure) {
                reporter.reportCashbackGetPromoResult(AppAnalyticsReporter.CashbackGetPromoResultResult.ERROR)
            }

            return@request promos
        }
    }

    suspend fun submitCategories(
        promoId: String,
        promoType: String,
        categoryList: List<CashbackSelectorCategoryEntity>,
        idempotencyToken: String,
        agreementId: String
    ): Result<SelectedCodeStatus> {
        // All selected categories go into a single decision for one promo; an empty list is sent
        // as an empty id list.
        val categoryIds = categoryList.map { it.categoryId.id }
        val body = MakeCashbackPromoDecisionRequest(
            agreementId = agreementId,
            decisions = listOf(
                DecisionsRequest(
                    promoId = promoId,
                    promoType = promoType,
                    categoryIds = categoryIds
                )
            )
        )
        return apiCall {
            cashbackApi.makeCashbackPromoDecision(
                body = body,
                idempotencyToken = idempotencyToken,
            )
        }.map {
            // Matching is exact and case-sensitive on the enum names. For example, "DATA_OUTDATED"
            // maps to DATA_OUTDATED, while "ok" or any other code becomes UNKNOWN. A failed call
            // stays a failure and never reaches this mapping.
            when (it.code) {
                SelectedCodeStatus.OK.name -> SelectedCodeStatus.OK
                SelectedCodeStatus.DATA_OUTDATED.name -> SelectedCodeStatus.DATA_OUTDATED
                else -> SelectedCodeStatus.UNKNOWN
            }
        }

    }
}
