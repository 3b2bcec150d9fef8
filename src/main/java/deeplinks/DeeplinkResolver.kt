package deeplinks

import android.net.Uri
import com.yandex.bank.feature.deeplink.api.Deeplink
import com.yandex.bank.sdk.screens.initial.deeplink.DeeplinkAction

/**
 * Opens links inside the SDK's navigation: [navigate] shows each link's screen.
 */
class DeeplinkResolver(
    private val parser: DeeplinkParser,
    private val navigate: (Deeplink) -> Unit
) {

    fun resolve(deeplink: Deeplink) = navigate(deeplink)

    /** Opens [deeplink]'s screen; false when there is no link. */
    fun canResolve(deeplink: Deeplink?): Boolean = deeplink?.also(navigate) != null

    /** False when the link is no SDK link. */
    fun resolve(uri: Uri): Boolean = parser.parse(uri, withBuiltin = true)?.also(navigate) != null

    fun resolve(url: String): Boolean = resolve(Uri.parse(url))

    /** An SDK link opens its screen, any other link [fallbackWebViewScreenFactory]. */
    fun resolve(deeplink: String, fallbackWebViewScreenFactory: Deeplink) {
        if (!resolve(deeplink)) navigate(fallbackWebViewScreenFactory)
    }

    /** An SDK link opens its screen, any other link [goBack]. */
    @Suppress("UNUSED_PARAMETER")
    fun resolve(deeplink: String, shouldWrapInTransparentScreen: Boolean, goBack: Deeplink) = resolve(deeplink, goBack)

    /** An SDK link opens its screen, any other link the browser. */
    fun open(link: String) {
        if (!resolve(link)) navigate(Deeplink(DeeplinkAction.OpenUrlFullscreen(link)))
    }
}
