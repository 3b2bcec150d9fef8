package payapi

/** The Authorization header for the signed-in user's requests, null without one. */
fun interface PassportAuthHeaderProvider {
    fun getAuthHeader(): String?
}

/** Builds the host's own tarifficator api; the SDK's defaults are used without one. */
interface TarifficatorApiProviderFactory
