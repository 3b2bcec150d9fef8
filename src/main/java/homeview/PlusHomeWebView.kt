/*
 * The calls a home-page presenter makes on its view: loading a page, error and SSL dialogs, the
 * pay button's states and results, and JSON events sent into the page.
 */
package homeview

import com.yandex.plus.home.pay.PayError
import paybutton.PayButtonConfig

/** The view of the home page as its presenter drives it. */
interface PlusHomeWebView {
    fun dismiss()

    fun showError(title: String?)

    fun showSslErrorDialog()

    fun hidePayButtonLoading()

    fun sendJsonEvent(jsonEventString: String)

    fun showPayButton(payButtonConfig: PayButtonConfig)

    fun showPayError(payError: PayError)

    fun showPurchaseSuccess()

    fun hidePayButton()

    fun showContent()

    fun showServiceInfo(title: String?)

    fun loadUrl(url: String, headers: Map<String, String>?)

    fun showPayButtonLoading()
}
