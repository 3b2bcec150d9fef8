/*
 * Both reports go through report. It builds one map from the offer's positionId, the placement
 * fields, and the channel, build, salt, app, device and library details fixed at construction. It
 * then adds the caller's extras and writes everything as a single info line under the analytics
 * log tag. When enableAnalytics is false, nothing is built or logged.
 */
package tarifficatoranalyticsimpl

import com.yandex.plus.core.analytics.logging.LogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import tarifficatoranalytics.TarifficatorEventsAnalytics

/** Offer shows and clicks with the app's details, written to the SDK's log while analytics are enabled. */
internal class TarifficatorEventsAnalyticsImpl(
    private val serviceChannel: String,
    private val buildNumber: String,
    private val configSalt: String,
    private val appInfo: String,
    private val deviceManufacturer: String,
    private val deviceModel: String,
    private val appLibVersion: String,
    private val enableAnalytics: Boolean,
) : TarifficatorEventsAnalytics {

    override fun reportOfferShow(offer: PlusPayCompositeOffers.Offer, section: String?, targetPlace: String?, clientPlace: String?, extras: Map<String, String>) =
        report("offer.show", offer, section, targetPlace, clientPlace, extras)

    override fun reportOfferClick(offer: PlusPayCompositeOffers.Offer, section: String?, targetPlace: String?, clientPlace: String?, extras: Map<String, String>) =
        report("offer.click", offer, section, targetPlace, clientPlace, extras)

    private fun report(event: String, offer: PlusPayCompositeOffers.Offer, section: String?, targetPlace: String?, clientPlace: String?, extras: Map<String, String>) {
        if (!enableAnalytics) return
        // Extras are added last, so an extra with a built-in key, such as "section", replaces the
        // built-in value. Null placement values stay in the map and print as null.
        val params = mapOf(
            "positionId" to offer.positionId, "section" to section, "targetPlace" to targetPlace, "clientPlace" to clientPlace,
            "channel" to serviceChannel, "build" to buildNumber, "salt" to configSalt, "app" to appInfo,
            "device" to "$deviceManufacturer $deviceModel", "libVersion" to appLibVersion,
        ) + extras
        // The line is the event name, a space, then the map's text form, for example offer.show
        // {positionId=…, section=null, …}.
        PlusSdkLogger.info(LogTag.Common.ANALYTICS, "$event $params", null)
    }
}
