/*
 * Collects session parameters into an AnalyticsStorage through the AnalyticsParams setters and
 * sends events to every EventReporter in listeners. trackEvent and traceExecution both go through
 * reportEvent, which merges the event's attributes, a timestamp, a version number and all stored
 * parameters into one map. traceExecution reports its event at the start, then later reports a
 * success or error event that carries the elapsed time. Storage is read each time an event is
 * reported, so parameters set afterward are missing from events already sent.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.Promise
import com.yandex.xplat.common.forEachEntry
import com.yandex.xplat.common.putEntry
import com.yandex.xplat.eventus.common.EventusEvent
import com.yandex.xplat.eventus.common.EventusRegistry
import com.yandex.xplat.eventus.common.LoggingEvent
import com.yandex.xplat.eventus.common.ValueMapBuilder
import paymentsdk.AnalyticsParams
import paymentsdk.AnalyticsStorage
import paymentsdk.EventTracer
import reporting.EventReporter

class Analytics(
    val listeners: List<EventReporter>,
    val storage: AnalyticsStorage
) : EventTracer, AnalyticsParams {

    override fun setInitializationId(value: String) {
        storage.set("initialization_id", value)
    }

    override fun setServiceToken(value: String) {
        storage.set("service_token", value)
    }

    /**
     * A null acquirer leaves storage unchanged.
     */
    override fun setAcquirer(acquirer: Acquirer?) {
        acquirer?.let { storage.set("acquirer", it.toString()) }
    }

    override fun addPurchaseAmounts(total: String, cardAmount: String?, currency: String) {
        storage.set("purchase_total_amount", total)
        // Without a card amount, purchase_card_amount is not written by this call.
        cardAmount?.let { storage.set("purchase_card_amount", it) }
        storage.set("purchase_currency", currency)
    }

    override fun addApiInstance(instanceId: String?, type: InstanceTypeForAnalytics) {
        storage.set("api_instance_id", instanceId)
        storage.set("api_instance_type", type.toString())
    }

    override fun setPurchaseToken(value: String) {
        storage.set("purchase_token", value)
    }

    override fun setBindCardPurchaseToken(value: String) {
        storage.set("bind_card_purchase_token", value)
    }

    override fun setPaymentToken(value: String) {
        storage.set("payment_token", value)
    }

    override fun setUid(uid: String?) {
        uid?.let { storage.set("uid", it) }
    }

    override fun trackEvent(event: EventusEvent) {
        reportEvent(event)
    }

    override fun <T> traceExecution(event: EventusEvent, promise: Promise<T>): Promise<T> {
        val timespanStart = EventusRegistry.timeProvider.currentTimeMs()
        // This runs only when the promise settles, so timespan is settle time minus start time;
        // for example, a start at 1000 ms and a settle at 1250 ms give 250.
        val getTimespanParams = {
            val builder = ValueMapBuilder.fromMap(LinkedHashMap())
            builder.addLong("timespan", EventusRegistry.timeProvider.currentTimeMs() - timespanStart)
            builder
        }

        reportEvent(event)

        promise.then {
            event.success(getTimespanParams()).report()
        }.catch { e ->
            event.error(e.message, getTimespanParams()).report()
        }

        return promise
    }

    fun reportEvent(event: EventusEvent) {
        val data = event.attributes()
        // These two keys replace any event attributes with the same names, and stored parameters
        // are merged in after them.
        data["timestamp"] = EventusRegistry.timeProvider.currentTimeMs()
        data["version"] = 1

        // Stored parameters are visited as (value, key) pairs
        storage.get().forEachEntry { value, key ->
            data.putEntry(key, value)
        }

        // Every listener gets its own LoggingEvent, built from the same data map.
        listeners.forEach {
            it.report(LoggingEvent(LoggingEvent.formatName(event.name), data))
        }
    }
}
