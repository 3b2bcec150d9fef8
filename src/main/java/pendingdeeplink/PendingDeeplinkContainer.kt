package pendingdeeplink

import com.yandex.bank.feature.deeplink.api.Deeplink

/** The link to open once the SDK starts again, e.g. the one a finished registration names. */
class PendingDeeplinkContainer {
    var deeplink: Deeplink? = null
}
