package ru.elranor.android.sdk.navigator.analytics

import android.util.Log
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.network.station.PollingSource
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder

/**
 * The SDK's product events. Each goes to [reporter] (the host plugs its metrics in) with the
 * environment's ids added; an event is a Constants enum (its rawValue is sent) or any other value
 * (its name is sent).
 */
object Analytics {

    fun interface Reporter {
        fun reportEvent(event: Any, params: Map<String, Any?>?)
    }

    @Volatile
    var reporter: Reporter = Reporter { _, _ -> }

    @Volatile
    private var commonParams: Map<String, Any?> = emptyMap()

    fun reportEvent(event: Any, params: Any? = null) {
        val values: Map<String, Any?> = when (params) {
            null -> emptyMap()
            is Map<*, *> -> params.entries.associate { it.key.toString() to it.value }
            is Enum<*> -> mapOf(Constants.EventKey.State.rawValue to params.name)
            else -> mapOf(Constants.EventKey.State.rawValue to params.toString())
        }
        reporter.reportEvent(nameOf(event), commonParams + values)
    }

    /** The car creator screen opened or closed. */
    fun reportShowEvent(event: Constants.ShowEvent) = reportEvent(Constants.Event.Cars, event)

    /** A car search by plate that found a car or not. */
    fun reportCarsEvent(event: Constants.CarsEvent, success: Boolean) = reportEvent(Constants.Event.Cars, mapOf(event.name to success))

    /** A car added from [source], or a failed try. */
    fun reportCarsAddEvent(source: Constants.CarsAddSource, success: Boolean) = reportEvent(Constants.Event.Cars, mapOf(source.name to success))

    /** A step of the payment checkout of the order [orderId]. */
    fun reportCheckoutEvent(event: Constants.PaymentCheckoutEvent, orderId: String) =
        reportEvent(Constants.Event.PaymentCheckout, mapOf(event.rawValue to orderId))

    /** An event about an order: its station, fuel and sum go with it. */
    fun track(event: Any, params: Map<String, Any?>, order: OrderBuilder? = null) {
        val orderParams = if (order == null) emptyMap() else mapOf(
            Constants.EventKey.OrderId.rawValue to order.orderId,
            Constants.EventKey.StationId.rawValue to order.stationId,
            Constants.EventKey.OrderFuel.rawValue to order.offer?.fuel?.id,
            Constants.EventKey.OrderCost.rawValue to order.offer?.sum,
        )
        reportEvent(event, params + orderParams)
    }

    /** An event with its values, and the order's when there is one (the same as track). */
    fun logEvent(event: Any, params: Map<String, Any?> = emptyMap(), order: OrderBuilder? = null) = track(event, params, order)

    /** A business account screen that opened. */
    fun main(screen: String) = reportEvent(Constants.Event.BusinessAccount, mapOf(Constants.EventKey.Open.rawValue to screen))

    /** A tap on a row of the business account. */
    fun trackClick(row: String) = reportEvent(Constants.Event.BusinessAccount, mapOf("click" to row))

    /** A tap on a screen's voice-hint sound button: what the tap did. */
    internal fun logSoundEvent(event: Constants.SoundButtonClickEvent) = reportEvent(Constants.Event.SoundButtonClick, event)

    /** The price list of a station paid after fuelling, for [order]. */
    fun reportPriceList(order: OrderBuilder, action: Constants.PriceList) =
        track(Constants.Event.PostpayPriceList, mapOf(Constants.EventKey.State.rawValue to action.name), order)

    fun reportPollingSource(source: PollingSource) =
        reportEvent(Constants.EventKey.Polling.rawValue, mapOf(Constants.EventKey.ChangedSource.rawValue to source.name))

    /** Takes the ids and environment of TankerSdk into every later event. */
    fun refresh() {
        val data = TankerSdk.externalEnvironmentData
        commonParams = mapOf(
            Constants.EventKey.Uuid.rawValue to data.uuid,
            "device_id" to data.deviceId,
            "debug" to data.debugTaximeterMode,
        )
    }

    fun onDebugModeChanged() = refresh()

    /** The push socket's state (Constants.XivaEvent). */
    fun trackState(state: Constants.XivaEvent) =
        reportEvent(Constants.Event.Xiva, mapOf(Constants.EventKey.State.rawValue to state.name))

    fun trackMessage(message: String) =
        reportEvent(Constants.Event.Xiva, mapOf(Constants.EventKey.Message.rawValue to message))

    /** A failure that the SDK recovered from: logged, and reported as an error event. */
    fun recordException(tag: String, error: Throwable) {
        Log.w(tag, error)
        reportEvent(Constants.EventKey.Error.rawValue, mapOf("tag" to tag, "message" to error.message))
    }

    private fun nameOf(event: Any): String = when (event) {
        is Constants.Event -> event.rawValue
        is Constants.EventKey -> event.rawValue
        is Constants.LongDistanceEvent -> event.rawValue
        is Enum<*> -> event.name
        else -> event.toString()
    }
}
