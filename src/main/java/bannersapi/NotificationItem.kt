package bannersapi

/** A notification row as a list shows it. */
interface NotificationItem

/** The key an idempotent banner call keeps its token under. */
data class IdempotencyKey(val key: String)

/** The query parameters that a notification's SDK link carries its card and its own id in. */
interface SdkUriProvider {
    fun prepareCardIdParam(): String
    fun prepareNotificationIdParam(): String
}
