package mainstate

import cardstatus.CardStatus
import com.yandex.bank.feature.main.internal.widgets.ProductsLayout
import com.yandex.bank.feature.main.internal.widgets.UserCardsButtonView
import com.yandex.bank.widgets.common.ErrorView
import mainscreen.AvatarState
import models.ListItem
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.utils.text.Text
import divdata.BankDivData
import entrypoint.CardsEntryPointState
import com.yandex.bank.core.mvp.SideEffect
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
    /** The bank's logo the server gave for the toolbar; it is dropped each time the screen resumes. */
    val mainLogoUrlModel: ImageModel? = null,
)

/**
 * What the products screen shows: a skeleton while it first loads, the error with retry, or the user's products
 * ([productsState] draws them) with the server's rows ([items]) below; the toolbar's avatar, logo and buttons.
 */
internal data class MainViewState(
    val isLoading: Boolean,
    val isError: Boolean,
    val isContentVisible: Boolean,
    val products: List<ProductItemEntity>,
    val errorState: ErrorView.State?,
    val productsState: ProductsLayout.ProductsViewState?,
    val items: List<ListItem>,
    val avatar: AvatarState,
    val isBankLogoVisible: Boolean,
    val isQrVisible: Boolean,
    val userCardsButtonState: UserCardsButtonView.State?,
    val supportButton: SupportButton,
) {
    data class SupportButton(val isVisible: Boolean, val icon: ImageModel?, val contentDescription: Text?)
}

/** Shown once, on the first start of the products screen. */
object StartupEffect : SideEffect

/** A refresh failed while the products loaded before stay on screen. */
data class ShowErrorToast(val message: Text) : SideEffect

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
