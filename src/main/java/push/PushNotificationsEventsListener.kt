package push

import kotlinx.coroutines.flow.Flow

/** The pushes the bank sends while a screen is open: each tells that the user's data changed. */
internal interface PushNotificationsEventsListener {
    val flow: Flow<Unit>
}
