package billing

/** Gives the billing configuration that a web view is opened with. */
interface GoogleBillingConfigInteractor {
    suspend fun getConfig(): GoogleBillingConfig
}
