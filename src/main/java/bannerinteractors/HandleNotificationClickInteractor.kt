package bannerinteractors

import com.yandex.bank.core.utils.IdempotencyTokenProvider

/** Tells the server that the user has seen or closed one of its notifications. */
interface HandleNotificationClickInteractor {
    suspend fun markEventAsRead(eventId: String, idempotencyTokenProvider: IdempotencyTokenProvider): Result<Unit>
}
