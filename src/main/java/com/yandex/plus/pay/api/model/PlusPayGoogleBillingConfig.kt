package com.yandex.plus.pay.api.model

/** The user's Google Play billing country, and whether card payment is allowed in it. */
public data class PlusPayGoogleBillingConfig(val googleCountry: String, val isNativePaymentAllowed: Boolean)
