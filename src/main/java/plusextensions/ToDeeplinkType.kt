package plusextensions

import android.net.Uri
import com.yandex.plus.home.webview.deeplink.DeeplinkWebViewType

/** The page an SDK deep link names by its host (plus://home, plus://smart?url=…); null for any other host. */
fun Uri.toDeeplinkType(): DeeplinkWebViewType? =
    DeeplinkWebViewType.values().firstOrNull { it.name.equals(host, ignoreCase = true) }
