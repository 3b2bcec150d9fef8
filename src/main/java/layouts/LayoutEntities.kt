package layouts

/** A closable block of the products screen, by the server's event behind it. */
interface LayoutEventEntity {
    fun layoutId(): String
    fun notificationId(): String
}

/** A block the user closed; it stays hidden on the screen. */
data class HiddenLayout(val id: String)

/** A notification block: its link, whether it closes, and the server's event id. */
interface NotificationEntity : LayoutEventEntity {
    val action: String?
    val isClosable: Boolean
    val eventId: String
}
