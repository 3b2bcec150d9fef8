package entity

/** The user's cards button, with the notification it opens once on start. */
data class CardsEntryPointEntity(val notification: Notification?) {
    data class Notification(val id: String, val action: String)
}
