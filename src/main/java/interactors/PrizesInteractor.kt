package interactors

import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.feature.banners.api.PrizeHintEntity
import divdata.BankDivData

/** A prize that a product's progress leads to, with the hint shown once for it. */
data class Prize(val id: String, val name: String, val action: String?, val hint: PrizeHintEntity?)

/** The prizes of the user's account: the screen's div block of them, and the report of those loaded. */
interface PrizesInteractor {
    suspend fun loadPrizes(agreementId: String, widgetsColor: String?): BankDivData?
    fun reportPrizesLoaded(from: AppAnalyticsReporter.PrizesLoadedFrom, prizes: List<Prize>)
}
