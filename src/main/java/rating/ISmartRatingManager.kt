package rating

import ru.yandex.mobile.gasstations.services.settings.UserSettingsProvider

/** Decides whether the app may ask the user for an in-app review now. */
interface ISmartRatingManager {
    /** The user's settings, which say whether the server allows the review. */
    val settingsProvider: UserSettingsProvider

    /** True while asking is on and no failed attempt is recent. */
    fun canRequestReview(): Boolean

    /** Sent with the station SDK's settings request: whether the server may log a review prompt now. */
    val isLoggingEnabled: Boolean get() = canRequestReview()
}
