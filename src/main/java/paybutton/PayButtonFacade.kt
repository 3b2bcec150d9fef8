package paybutton

import com.yandex.plus.home.analytics.payment.PlusPaymentStat
import com.yandex.plus.home.webview.bridge.OutMessage

/** The native pay button of a page: the products the page asks for, the purchase and its button. */
interface PayButtonFacade {
    fun updatePayButton()

    fun purchaseProduct(outMessage: OutMessage.PurchaseProductRequest)

    fun requestProducts(trackId: String?)

    fun onPurchaseButtonShown(purchaseType: PlusPaymentStat.PurchaseType)

    fun onSubscriptionTapped()

    /** The native pay button that the page asked for was tapped. */
    fun onPayButtonClick()

    fun onWebViewReady()

    fun refresh(pageTag: String, pageId: Long)

    fun onPaymentCompleted()

    fun onPaymentCancelled()

    fun onClose()
}
