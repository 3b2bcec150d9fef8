package redirecturl

/** Makes links that open a page signed in with the user's account. */
interface AuthorizationUrlProvider {
    /** The link that signs the user in and then goes on to [originalUrl]. */
    suspend fun getAuthorizationUrl(originalUrl: String): Result<String>
}
