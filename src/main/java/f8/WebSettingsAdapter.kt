package f8

import android.webkit.WebSettings
import com.yandex.payment.sdk.ui.view.WebViewSettings

/** [WebViewSettings] over a platform WebView's settings. */
class WebSettingsAdapter(private val settings: WebSettings) : WebViewSettings {
    override var javaScriptEnabled: Boolean
        get() = settings.javaScriptEnabled
        set(value) {
            settings.javaScriptEnabled = value
        }
}
