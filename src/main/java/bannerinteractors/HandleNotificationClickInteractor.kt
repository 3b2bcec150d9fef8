package bannerinteractors

import bannersapi.NotificationItem
import com.yandex.bank.core.utils.IdempotencyTokenProvider

/** Tells the server that the user has seen or closed one of its notifications, and opens a notification's link. */
interface HandleNotificationClickInteractor {
    suspend fun markEventAsRead(eventId: String, idempotencyTokenProvider: IdempotencyTokenProvider): Result<Unit>

    /** Hands [onSdkUri] the link of the notification row [viewItem], with its card and id. */
    fun handleClick(viewItem: NotificationItem, onSdkUri: (String) -> Unit)
}
