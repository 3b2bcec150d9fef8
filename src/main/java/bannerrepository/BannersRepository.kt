package bannerrepository

/** The server's banner events as the notification click handler tells them apart. */
interface BannersRepository {
    /** Tells the server that the user has seen or closed the event [id]; [idempotencyKey] makes a repeat harmless. */
    suspend fun markEventAsRead(id: String, idempotencyKey: String): Result<Unit>
}
