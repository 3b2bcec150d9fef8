package trustbinding

/**
 * Binds a bank card to the user's payment account, so that it can pay in the host's services.
 */
internal interface BindTrustRepository {
    suspend fun bindTrust(cardId: String, idempotencyToken: String?): Result<Unit>
}
