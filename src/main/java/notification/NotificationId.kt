package notification

/** The server's id of a notification event. */
typealias NotificationId = String
