package uricreator

import billing.GoogleBillingConfig

/** Makes the address builders of the SDK's web views; the host may hand in its own. */
interface UriCreatorFactory {
    /** The address a simple web view loads for [originalUri]: the page with the app, service and billing country. */
    fun createSimpleUri(originalUri: String, versionName: String, serviceName: String, googleBillingConfig: GoogleBillingConfig): String
}
