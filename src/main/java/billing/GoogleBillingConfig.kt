package billing

/** The Google Play billing country and whether card payment is available there, as the pages are told. */
data class GoogleBillingConfig(val countryCode: String, val nativePaymentAvailable: Boolean)
