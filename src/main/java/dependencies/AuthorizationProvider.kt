package dependencies

/** Makes links that open a page signed in with the user's account. */
interface AuthorizationProvider {
    /** The link that signs the user in and then goes on to [url]. */
    suspend fun getAuthorizationUrl(url: String): Result<String>
}
