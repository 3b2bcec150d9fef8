/*
 * Builds and sends analytics events for subscription offer loading and payment flows through an
 * EvgenReporter. Each report method assembles a flat map of event fields plus a _meta block from
 * buildMeta, then passes it to sendEvent. sendEvent adds global and session parameters before
 * handing the combined map to the reporter. Booleans and enums are turned into strings first, so
 * event fields reach the reporter as strings, lists, maps or null.
 */
package com.yandex.plus.pay.evgen

import evgen.AnalyticsLogger
import evgen.EvgenReporter
import evgen.SessionParamsProvider

internal class PayEvgenAnalytics(
    private val reporter: EvgenReporter,
    private val globalParamsProvider: AnalyticsLogger,
    private val sessionParamsProvider: SessionParamsProvider,
) {
    /**
     * Every report call here passes an empty map, so _meta is always {event: {version: 1},
     * interfaces: {}}.
     */
    fun buildMeta(
        interfaces: Map<String, Any>,
    ) = hashMapOf(
        "event" to hashMapOf(
            "version" to 1,
        ),
        "interfaces" to interfaces
    )

    //region Subscription offer events
    internal fun reportOffersLoad(
        offersBatchId: String,
        offersPositionIds: List<String>?,
        offerPositionIdsCheck: List<String>,
        clientSource: String,
        clientSubSource: String,
        offersSource: OffersSource,
        isPlusHome: Boolean,
        target: String,
        origin: Map<String, String>,
        isTarifficator: Boolean,
    ) {
        // offersPositionIds may be null and is then sent as a null value, while isPlusHome and
        // isTarifficator go out as the strings true or false.
        sendEvent(
            eventName = "SubscriptionOfferEvent.Load",
            event = mapOf(
                "offersBatchId" to offersBatchId,
                "offersPositionIds" to offersPositionIds,
                "offersBatchIdCheck" to "",
                "offerPositionIdsCheck" to offerPositionIdsCheck,
                "clientSource" to clientSource,
                "clientSubSource" to clientSubSource,
                "offersSource" to offersSource.eventValue,
                "isPlusHome" to isPlusHome.toString(),
                "paymentIntegration" to "PaymentSDK",
                "target" to target,
                "origin" to origin,
                "is_tarifficator" to isTarifficator.toString(),
                "_meta" to buildMeta(hashMapOf()),
            )
        )
    }

    internal fun reportOffersSuccess(
        offersBatchId: String,
        offersPositionIds: List<String>?,
        offerPositionIdsCheck: List<String>,
        clientSource: String,
        clientSubSource: String,
        offersSource: OffersSource,
        isPlusHome: Boolean,
        target: String,
        origin: Map<String, String>,
        isTarifficator: Boolean,
    ) {
        // Sends the same field set as reportOffersLoad, under the Success name.
        sendEvent(
            eventName = "SubscriptionOfferEvent.Success",
            event = mapOf(
                "offersBatchId" to offersBatchId,
                "offersPositionIds" to offersPositionIds,
                "offersBatchIdCheck" to "",
                "offerPositionIdsCheck" to offerPositionIdsCheck,
                "clientSource" to clientSource,
                "clientSubSource" to clientSubSource,
                "offersSource" to offersSource.eventValue,
                "isPlusHome" to isPlusHome.toString(),
                "paymentIntegration" to "PaymentSDK",
                "target" to target,
                "origin" to origin,
                "is_tarifficator" to isTarifficator.toString(),
                "_meta" to buildMeta(hashMapOf()),
            )
        )
    }
    //endregion

    //region Pay events
    internal fun reportPayStart(
        purchaseSessionId: String,
        productId: String,
        optionsId: List<String>,
        isTarifficator: Boolean,
    ) {
        // options_id is sent as the list itself rather than joined into a string.
        sendEvent(
            eventName = "Pay.Start",
            event = mapOf(
                "purchase_session_id" to purchaseSessionId,
                "product_id" to productId,
                "options_id" to optionsId,
                "is_tarifficator" to isTarifficator.toString(),
                "_meta" to buildMeta(hashMapOf()),
            )
        )
    }

    internal fun reportPayFinish(
        purchaseSessionId: String,
        productId: String,
        optionsId: List<String>,
        isTarifficator: Boolean,
        orderId: String,
    ) {
        // Same fields as Pay.Start plus order_id.
        sendEvent(
            eventName = "Pay.Finish",
            event = mapOf(
                "purchase_session_id" to purchaseSessionId,
                "product_id" to productId,
                "options_id" to optionsId,
                "is_tarifficator" to isTarifficator.toString(),
                "order_id" to orderId,
                "_meta" to buildMeta(hashMapOf()),
            )
        )
    }
    //endregion

    // Merges the event with the global and session parameters before reporting it.
    fun sendEvent(
        eventName: String,
        event: Map<String, Any?>,
    ) {
        // Keys are copied in order event, global, session, so a later source replaces an earlier
        // value: if the event and the session parameters both hold clientSource, the session value
        // is what gets reported.
        reporter.report(
            eventName,
            hashMapOf<String, Any?>().apply {
                putAll(event)
                putAll(globalParamsProvider.getParams().parameters)
                putAll(sessionParamsProvider.getParams().parameters)
            }
        )
    }

    /**
     * The eventValue string, not the constant name, is what the offersSource field carries; for
     * example, PaySdk is sent as pay_sdk.
     */
    enum class OffersSource(val eventValue: String) {
        Billing("billing"), PaySdk("pay_sdk")
    }

    enum class ProductsUpdateReason(val eventValue: String) {
        NoCache("no_cache"),
        AppRequest("app_request"),
        UserChange("user_change")
    }
}
