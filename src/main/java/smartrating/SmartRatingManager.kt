package smartrating

import java.util.concurrent.TimeUnit
import rating.ISmartRatingManager
import ru.yandex.mobile.gasstations.data.smartrating.SmartRatingStorage
import ru.yandex.mobile.gasstations.services.settings.UserSettingsProvider

/**
 * The review request's local rule: a shown review switches asking off ("KEY_IS_ENABLED"), a failed
 * one is retried only after [RETRY_INTERVAL_MILLIS] ("KEY_LAST_ATTEMPT_TIME"); the review screen
 * writes both.
 */
internal class SmartRatingManager(
    val storage: SmartRatingStorage,
    override val settingsProvider: UserSettingsProvider,
) : ISmartRatingManager {

    override fun canRequestReview(): Boolean {
        val preferences = storage.preferences
        if (!preferences.getBoolean("KEY_IS_ENABLED", true)) return false
        val lastAttempt = preferences.getLong("KEY_LAST_ATTEMPT_TIME", 0L)
        return System.currentTimeMillis() - lastAttempt >= RETRY_INTERVAL_MILLIS
    }

    private companion object {
        val RETRY_INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(7)
    }
}
