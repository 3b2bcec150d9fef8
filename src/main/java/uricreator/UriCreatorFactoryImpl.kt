/*
 * Adds the app version, service name, native payment availability and billing country to a page
 * address.
 */
package uricreator

import android.net.Uri
import billing.GoogleBillingConfig

/** The SDK's own address builders, used when the host hands in none. */
class UriCreatorFactoryImpl : UriCreatorFactory {
    /**
     * The parameters are appended, not replaced, so an address that already has a=1 keeps it and
     * gains four more after it. The values are encoded.
     */
    override fun createSimpleUri(originalUri: String, versionName: String, serviceName: String, googleBillingConfig: GoogleBillingConfig): String =
        Uri.parse(originalUri).buildUpon()
            .appendQueryParameter("client_app_version", versionName)
            .appendQueryParameter("service_name", serviceName)
            .appendQueryParameter("plus_sdk_is_native_payment_available", googleBillingConfig.nativePaymentAvailable.toString())
            .appendQueryParameter("plus_sdk_inapp_country_code", googleBillingConfig.countryCode)
            .build().toString()
}
