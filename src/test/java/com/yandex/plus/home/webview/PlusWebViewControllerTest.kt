package com.yandex.plus.home.webview

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import com.google.gson.Gson
import com.yandex.plus.core.utils.SslErrorResolver
import com.yandex.plus.home.webview.bridge.InMessage
import com.yandex.plus.home.webview.bridge.OutMessage
import com.yandex.plus.home.webview.bridge.PlusHomeJSInterface
import com.yandex.plus.home.webview.bridge.PlusWebMessagesAdapter
import com.yandex.plus.home.webview.bridge.PurchaseErrorType
import com.yandex.plus.home.webview.bridge.PurchaseStatusType
import com.yandex.plus.home.webview.bridge.PurchaseType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlusWebViewControllerTest {

    private val noErrors = object : WebViewErrorListener {
        override fun onReceivedError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String) = Unit
        override fun onReceivedSslError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?) = Unit
        override fun onReceivedHttpError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?) = Unit
    }

    private val refuseCertificateErrors = object : SslErrorResolver {
        override fun resolve(handler: SslErrorHandler, error: SslError): Boolean = false
    }

    @Test
    fun pageMessagesReachTheHomeAndItsAnswersReachThePage() {
        val webView = WebView(RuntimeEnvironment.getApplication())
        val adapter = PlusWebMessagesAdapter(Gson())
        val received = mutableListOf<OutMessage>()
        val controller = PlusWebViewController(
            webView = webView,
            messagesListener = object : PlusHomeJSInterface.MessagesListener {
                override fun onMessageReceived(message: String) {
                    received += adapter.parseOutMessage(message)
                }
            },
            tokenSupplier = { null },
            getSelectedCardId = { "card-1" },
            webViewErrorListener = noErrors,
            sslErrorResolver = refuseCertificateErrors,
            getSdkFlags = { error("flags are not read") },
        )

        val bridge = shadowOf(webView).getJavascriptInterface("__plusSDKMobileCompat") as PlusHomeJSInterface
        bridge.onMessage("""{"type":"PURCHASE_PRODUCT_REQUEST","trackId":"t1","payload":{"purchaseType":"Native","productId":"plus.month"}}""")
        assertEquals(listOf(OutMessage.PurchaseProductRequest("t1", PurchaseType.NATIVE, "plus.month", null, false)), received)

        val answer = adapter.serializeInMessage(
            InMessage.PurchaseProductResponse("t1", PurchaseType.NATIVE, PurchaseStatusType.FAILURE, PurchaseErrorType.NO_PRODUCT_BY_ID)
        )
        controller.sendResponseToJs(answer)
        assertEquals("__homeApp.response($answer)", shadowOf(webView).lastEvaluatedJavascript)
    }
}
