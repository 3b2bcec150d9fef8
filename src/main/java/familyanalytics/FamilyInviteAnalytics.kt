package familyanalytics

import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag

/** The family invite screen's events: shown, its page started, the page's own metrics. */
internal interface PlusPayUiState {
    fun onScreenShown(url: String, skipText: String?)
    fun reportWebViewShown(offer: PlusPayCompositeOffers.Offer, url: String)
    fun onWebMessage(event: String, json: String?)
}

/** The family page's diagnostics: no READY in time, or a failed page. */
internal interface FamilyWebConfig {
    fun onTimeout(url: String, timeoutMillis: Long)
    fun onError()
}

/** Reports the family invite screen's events and diagnostics to the pay UI's log. */
internal class LoggedFamilyInviteAnalytics(private val logger: Logger) : PlusPayUiState, FamilyWebConfig {
    override fun onScreenShown(url: String, skipText: String?) =
        logger.info(PayUILogTag.FAMILY_INVITE, "Family invite screen shown: url=$url, skip=$skipText")

    override fun reportWebViewShown(offer: PlusPayCompositeOffers.Offer, url: String) =
        logger.info(PayUILogTag.FAMILY_INVITE, "Family invite page started: offer=${offer.positionId}, url=$url")

    override fun onWebMessage(event: String, json: String?) =
        logger.info(PayUILogTag.FAMILY_INVITE, "Family invite page metrics: $event $json")

    override fun onTimeout(url: String, timeoutMillis: Long) =
        logger.error(PayUILogTag.FAMILY_INVITE, "Family invite page not ready in $timeoutMillis ms: $url")

    override fun onError() = logger.error(PayUILogTag.FAMILY_INVITE, "Family invite page failed")
}
