/*
 * Fetches prize data from the banners repository, logs any failure and substitutes a fallback
 * value so that callers never see the exception. It maps fetched prizes and div prize state into
 * Banner objects for display. It also serializes a loaded prize list into a JSON array and sends
 * it as an analytics event. Each method works alone, sharing only the two injected dependencies.
 */
package com.yandex.bank.feature.banners.impl.domain.interactors

import com.yandex.bank.core.utils.Logger
import ah0.LayoutInflaterHelper
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import gs.DivPrizesBanner
import gs.DivPrizesContext
import jq.DivPrizesResult
import jq.Prize
import mq.PrizesInteractor
import oq.BannersRepository
import org.json.JSONArray
import org.json.JSONObject
import qo.Banner
import uq.PrizeBanner

internal class PrizesInteractorImpl(
    private val bannersRepository: BannersRepository,
    private val appAnalyticsReporter: AppAnalyticsReporter
) : PrizesInteractor {
    /**
     * A failure is logged and becomes an empty list, so callers cannot tell a failed load from
     * having no prizes.
     */
    override suspend fun getPrizes(prizeType: String): List<Prize> =
        bannersRepository.getPrizes(prizeType = prizeType)
            .onFailure {
                Logger.error(
                    message = "Exception during getPrizes() in PrizesInteractorImpl",
                    th = it
                )
            }
            .getOrDefault(emptyList())

    /**
     * Unlike getPrizes, a failure here yields null rather than an empty value.
     */
    override suspend fun getDivPrizes(
        prizesType: String,
        divType: String
    ) = bannersRepository.getDivPrizes(prizesType, divType)
        .onFailure {
            Logger.error(
                message = "Exception during getDivPrizes() in PrizesInteractorImpl",
                th = it
            )
        }
        .getOrNull()

    override fun toPrizeItem(entity: Prize): Banner = PrizeBanner(entity)

    override fun buildDivPrizesState(
        divKitResult: DivPrizesResult,
        context: DivPrizesContext
    ): Banner = DivPrizesBanner(context, divKitResult.state)

    override fun reportPrizesLoaded(from: AppAnalyticsReporter.PrizesLoadedFrom, prizes: List<Prize>?) {
        // A null list reports nothing, while an empty list still reports an event whose prizes
        // value is "[]".
        if (prizes == null) return
        // Each prize becomes one JSON object, kept in list order, and the whole array is sent as a
        // single string.
        val prizesJson = prizes
            .fold(JSONArray()) { array, prize ->
                array.put(
                    JSONObject().apply {
                        put("accumulatedDaysCount", prize.accumulatedDaysCount)
                        put("daysCountToWin", prize.daysCountToWin)
                        put("progress", prize.progress)
                        put("title", prize.title)
                        put("subtitle", prize.subtitle)
                        put("action", prize.action)
                        // When the prize has no hint, org.json drops a key set to null, so the
                        // object has no "hint" entry.
                        put(
                            "hint",
                            prize.hint?.let {
                                JSONObject().apply {
                                    put("prizeHintId", it.id)
                                    put("text", it.text)
                                }
                            }
                        )
                        put("theme", prize.theme)
                        put("isComplete", prize.isComplete)
                    }
                )
            }.toString()
        val params = LayoutInflaterHelper.createEventParams(appAnalyticsReporter, 2)
        params["from"] = from.originalValue
        if (prizesJson != null) {
            params["prizes"] = prizesJson
        }
        // The event carries the load source under "from" and the serialized array under "prizes".
        appAnalyticsReporter.reporter.reportEvent("prizes.loaded", params)
    }
}
