package stories

import android.webkit.JavascriptInterface
import com.yandex.plus.home.webview.jsbridge.JsInterface

/** Lets a stories page read its stories data (JSON). */
internal class StoriesDataJSInterface(private val getStoriesData: () -> String) : JsInterface {

    override val name: String = "__plusSDKStoriesData"

    @JavascriptInterface
    fun getStoriesData(): String = getStoriesData.invoke()
}
