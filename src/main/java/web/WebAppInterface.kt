package web

import android.content.Context
import android.webkit.JavascriptInterface
import ru.elranor.android.sdk.navigator.TankerSdk

/** What the SDK's web pages may ask the app through window.android: the theme they are shown in. */
class WebAppInterface(private val context: Context) {
    @JavascriptInterface
    fun isDarkTheme(): Boolean = TankerSdk.isDarkTheme
}
