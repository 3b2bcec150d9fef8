package webviewsource

import android.net.Uri
import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.webview.WebViewType
import security.PlusLoadingState

/**
 * Resolves where a deep link's page comes from: the deep link itself ([Result.Url]) unless the link it carries
 * (its url parameter) fails the security check for its kind of web view; then the home handles it ([Result.Handled]).
 */
class PlusSource(private val urlSecurityChecker: PlusLoadingState) {

    sealed class Result {
        class Url(val url: String) : Result()

        class Handled(val screen: String?) : Result()
    }

    fun resolve(deeplink: String, webViewType: WebViewType): Result? {
        val carried = Uri.parse(deeplink).getQueryParameter("url")
        return if (carried == null || urlSecurityChecker.check(carried, NavigationReason.DEEPLINK, webViewType)) {
            Result.Url(deeplink)
        } else {
            Result.Handled(null)
        }
    }

    /** The home screen that shows a handled link. */
    fun toScreen(result: Result.Handled): String? = result.screen
}
