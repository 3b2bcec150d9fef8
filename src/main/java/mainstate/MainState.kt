package mainstate

import cardstatus.CardStatus
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.utils.text.Text
import divdata.BankDivData
import entrypoint.CardsEntryPointState
import eo.SideEffect
import images.ImageModel
import layouts.HiddenLayout
import loading.LoadingState
import mainentities.SupportButtonState
import offers.RecommendOffersEntity
import products.ProductItemEntity
import products.ProductScreenItemsResult

/** What the products screen has loaded and what the user has done on it. */
internal data class MainState(
    val products: LoadingState<ProductScreenItemsResult>,
    val userIsRegistered: LoadingState<Boolean>,
    val prizes: BankDivData?,
    val avatarImageModel: ImageModel?,
    val debugMode: Boolean,
    val hiddenLayouts: Set<HiddenLayout>,
    val statuses: Map<String, CardStatus>,
    val supportStatus: SupportButtonState,
    val isFullScreenBannerShown: Boolean,
    val offers: LoadingState<RecommendOffersEntity?>,
    val isStartupHandled: Boolean,
    val userCardsEntryPointStatus: CardsEntryPointState,
)

/** What the products screen shows: a skeleton while it first loads, the error with retry, or the user's products. */
internal data class MainViewState(
    val isLoading: Boolean,
    val isError: Boolean,
    val isContentVisible: Boolean,
    val products: List<ProductItemEntity>,
)

/** Shown once, on the first start of the products screen. */
object StartupEffect : SideEffect

/** A refresh failed while the products loaded before stay on screen. */
data class ShowErrorToast(val text: Text) : SideEffect

data class OpenDeeplink(val deeplink: String) : SideEffect

data class OpenNotificationAction(val action: String) : SideEffect

/** What an offer row shows: the offer and the recommendation it came from. */
data class OfferPayload(val offerId: String, val requestId: String?)

/** Reports how long each offer was on screen: shown when it appears, hidden when it leaves. */
class OfferListReporter(val reporter: AppAnalyticsReporter) {

    val shownOffers = mutableMapOf<String, ShownOffer>()

    fun reportHidden(offerId: String) {
        val offer = shownOffers[offerId] ?: return
        val params = mutableMapOf<String, Any>("offer_id" to offerId, "show_duration_ms" to System.currentTimeMillis() - offer.showStartTimestamp)
        offer.requestId?.let { params["request_id"] = it }
        reporter.eventReporter.reportEvent("offers_list.banner_hidden", params)
    }

    data class ShownOffer(val offerId: String, val requestId: String?, val showStartTimestamp: Long)
}
