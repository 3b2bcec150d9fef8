package events

import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.analytics.Analytics

/** Reports [event] with [key] set to [value]. */
fun reportEvent(key: String, value: String, analytics: Analytics, event: Constants.Event) =
    analytics.reportEvent(event, mapOf(key to value))
