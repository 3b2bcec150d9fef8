package com.yandex.plus.pay.api.google.model

/** A purchase as Google Play reports it; [originalJson] is what [signature] signs. */
internal data class GooglePlayPurchase(
    val products: List<String>,
    val purchaseToken: String,
    val purchaseState: PurchaseState,
    val originalJson: String,
    val signature: String,
) {
    /** The app the purchase was made in, as Google Play's JSON names it. */
    val packageName: String get() = org.json.JSONObject(originalJson).optString("packageName")

    /** The purchase as Google Play signed it, for the backend to check: its JSON and signature, Base64. */
    val encodedSignature: String
        get() = java.util.Base64.getEncoder().encodeToString(
            org.json.JSONObject().put("data", originalJson).put("signature", signature).toString().toByteArray(),
        )
}

internal enum class PurchaseState { UNSPECIFIED_STATE, PURCHASED, PENDING }

/** A verified purchase of [userId], ready to be completed and sent to the backend. */
internal data class PurchaseData(val purchase: GooglePlayPurchase, val userId: String, val isSubscription: Boolean) {
    val googlePurchaseMetaData: GooglePlayPurchase get() = purchase
}

/** What to buy: the product and, for a subscription, the offer's token. */
internal data class PaymentRequest(val productDetails: GoogleProductDetails, val offerToken: String?)

/** The country of the user's Google Play account. */
internal data class GoogleBillingConfig(val country: String)
