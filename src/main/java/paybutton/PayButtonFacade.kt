package paybutton

import auth.AuthorizationResult
import com.yandex.plus.home.analytics.payment.PlusPaymentStat
import com.yandex.plus.home.webview.bridge.OutMessage

/**
 * The native pay button of a page: the subscription it shows, the purchase and its button. The page's reports that
 * the button needs nothing from do nothing.
 */
interface PayButtonFacade {
    fun listenHomeSubscription()

    fun listenStorySubscription(storyId: String?)

    fun startReceiveHomeSubscription(message: String?, place: String?)

    fun startReceiveStorySubscription(storyId: String?, message: String?, place: String?)

    /** The native pay button that the page asked for was tapped. */
    fun onPayButtonClick()

    fun onPayButtonShown()

    fun onNativePayClick()

    fun onChooseCardClick()

    fun onPurchaseDismissed()

    fun onPurchaseStatus(purchaseStatus: PlusPaymentStat.PurchaseType?, error: String?)

    fun onPurchaseProductRequest(outMessage: OutMessage.PurchaseProductRequest)

    fun requestProducts(trackId: String?)

    fun onResume()

    fun onStorySelected(storyId: String?)

    fun onAuthorizationResult(authorizationResult: AuthorizationResult)

    fun onClose()

    fun onPurchaseButtonShown(purchaseType: PlusPaymentStat.PurchaseType) = Unit

    fun onSubscriptionTapped() = Unit

    fun onWebViewReady() = Unit

    fun refresh(pageTag: String, pageId: Long) = Unit

    fun onPaymentCompleted() = Unit

    fun onPaymentCancelled() = Unit
}
