package com.yandex.plus.pay.internal.network

import com.google.gson.JsonObject
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import com.yandex.plus.pay.internal.network.dto.OffersDto
import com.yandex.plus.pay.internal.network.dto.PlusPaySubmitRequest
import com.yandex.plus.pay.internal.network.dto.PlusPayUserStatusDto
import com.yandex.plus.pay.internal.network.dto.SubmitNativePaymentDto
import com.yandex.plus.pay.internal.network.dto.SubscriptionInfoDto
import java.io.IOException

/**
 * The media billing backend's REST API at [baseUrl]: each call is a blocking request whose answer is
 * read into its DTO by the caller. A user's OAuth token goes in Authorization: given for the user
 * status, else added by [client] (the SDK's client carries the signed-in user's).
 */
internal class ExternalMediaBillingApi(
    private val client: OkHttpClient,
    private val baseUrl: String,
) {

    fun getOffers(productTarget: String, filterProductIds: String, language: String): MediaBillingResponse<OffersDto> =
        get(OffersDto::class.java, "offers", null, "target" to productTarget, "filterProductIds" to filterProductIds, "language" to language)

    fun getUserStatus(token: String): MediaBillingResponse<PlusPayUserStatusDto> =
        get(PlusPayUserStatusDto::class.java, "user/status", token)

    /** Pays [productId] of [productTarget]'s offers with the card [paymentMethodId]; the backend makes an invoice. */
    fun submitNativePayment(productId: String, productTarget: String, paymentMethodId: String, origin: String): MediaBillingResponse<SubmitNativePaymentDto> {
        val form = FormBody.Builder().add("productId", productId).add("target", productTarget)
            .add("paymentMethodId", paymentMethodId).add("origin", origin).build()
        return call(SubmitNativePaymentDto::class.java, Request.Builder().url(url("payment/native/submit")).post(form))
    }

    /** Hands a Google Play purchase to the backend; like a card payment's submit, the answer names the invoice it made. */
    fun submitGoogleReceipt(request: PlusPaySubmitRequest): MediaBillingResponse<SubmitNativePaymentDto> {
        val form = FormBody.Builder().add("packageName", request.packageName).add("origin", request.analyticsOrigin)
            .add("signedData", request.signedData).add("clientId", request.clientId).add("locale", request.locale)
            .add("sessionId", request.sessionId).build()
        return call(SubmitNativePaymentDto::class.java, Request.Builder().url(url("payment/google/submit")).post(form))
    }

    fun getSubscriptionInfo(invoiceId: String, syncTypes: String): MediaBillingResponse<SubscriptionInfoDto> =
        get(SubscriptionInfoDto::class.java, "invoice", null, "invoiceId" to invoiceId, "syncTypes" to syncTypes)

    /** The composite offers of [productTarget], a tariff's offer details and the user's mailing agreement: JSON as the pay SDK's models. */
    fun getCompositeOffers(productTarget: String, features: String): MediaBillingResponse<JsonObject> =
        get(JsonObject::class.java, "composite-offers", null, "target" to productTarget, "features" to features)

    /** With [checkSilentPaymentAvailability] the backend also says whether it may pay the offer silently. */
    fun getOfferDetails(positionId: String, checkSilentPaymentAvailability: Boolean = false): MediaBillingResponse<JsonObject> =
        get(JsonObject::class.java, "offer-details", null, "positionId" to positionId, "checkSilentPaymentAvailability" to checkSilentPaymentAvailability.toString())

    fun getMailingAdsAgreement(): MediaBillingResponse<JsonObject> = get(JsonObject::class.java, "user/mailing-agreement", null)

    fun saveMailingAdsAgreement(checked: Boolean): MediaBillingResponse<JsonObject> =
        call(JsonObject::class.java, Request.Builder().url(url("user/mailing-agreement")).post(FormBody.Builder().add("checked", checked.toString()).build()))

    /** The family-invite page and the contacts-collection page in [theme] after a purchase: JSON with their url. */
    fun getFamilyInvite(): MediaBillingResponse<JsonObject> = get(JsonObject::class.java, "family/invite", null)

    fun getCollectContacts(theme: String): MediaBillingResponse<JsonObject> = get(JsonObject::class.java, "user/collect-contacts", null, "theme" to theme)

    /** A card payment of a composite offer's tariff and options with [paymentMethodId]: the backend makes its invoice. */
    fun createInvoice(positionId: String, tariffId: String?, optionIds: List<String>, paymentMethodId: String): MediaBillingResponse<JsonObject> {
        val form = FormBody.Builder().add("positionId", positionId).add("tariffId", tariffId.orEmpty())
            .add("optionIds", optionIds.joinToString(",")).add("paymentMethodId", paymentMethodId).build()
        return call(JsonObject::class.java, Request.Builder().url(url("invoice/create")).post(form))
    }

    fun getInvoice(invoiceId: String): MediaBillingResponse<JsonObject> = get(JsonObject::class.java, "invoice", null, "invoiceId" to invoiceId)

    private fun url(path: String, vararg query: Pair<String, String>) = baseUrl.toHttpUrl().newBuilder().addPathSegments(path)
        .apply { query.forEach { (name, value) -> addQueryParameter(name, value) } }
        .build()

    private fun <T> get(type: Class<T>, path: String, token: String?, vararg query: Pair<String, String>): MediaBillingResponse<T> =
        call(type, Request.Builder().url(url(path, *query)).apply { if (!token.isNullOrEmpty()) header("Authorization", "OAuth $token") })

    private fun <T> call(type: Class<T>, request: Request.Builder): MediaBillingResponse<T> = try {
        client.newCall(request.build()).execute().use { response ->
            MediaBillingResponse(type, response.code, response.body?.string(), null, response.header("X-Request-Id"))
        }
    } catch (e: IOException) {
        MediaBillingResponse(type, 0, null, e, null)
    }
}

/** One answer: the HTTP [code], [body] and the backend's [requestId], or the [failure] that kept it from arriving (code 0). */
internal class MediaBillingResponse<T>(val type: Class<T>, val code: Int, val body: String?, val failure: IOException?, val requestId: String?)
