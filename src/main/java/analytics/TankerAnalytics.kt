package analytics

import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.analytics.Analytics

/** The app's reports of the SDK features that the user opens. */
object TankerAnalytics {
    fun reportOpenedFeature(feature: Constants.OpenedFeaturesEvent) = Analytics.reportEvent(
        Constants.Event.OpenedFeatures.rawValue,
        mapOf(feature.name to Constants.EventKey.Open.rawValue),
    )
}
