package utils

import android.util.Log
import com.yandex.messaging.MessagingFlags
import experiments.ExperimentConfig

/**
 * The messenger's debug log: silent unless logging was switched on.
 */
object CallPermissionUtils {
    /** The debug switches: soft asserts that throw, and debug logs. */
    class Flags {
        var assertsEnabled by logging.ErrorLogger::assertsEnabled
        var logsEnabled by CallPermissionUtils::loggingEnabled
    }

    @JvmField
    val flags = Flags()

    @Volatile
    var loggingEnabled = false

    @JvmStatic
    fun isEnabled(): Boolean = loggingEnabled

    @JvmStatic
    fun isLoggingEnabled(): Boolean = loggingEnabled

    @JvmStatic
    fun log(tag: String, message: String) {
        if (loggingEnabled) Log.d(tag, message)
    }

    @JvmStatic
    fun log(tag: String, message: String, error: Throwable) {
        if (loggingEnabled) Log.d(tag, message, error)
    }

    /** Whether an account with a limited passport may use the messenger: where the experiment is on. */
    @JvmStatic
    fun isLimitedPassportAllowed(config: ExperimentConfig) = config.isEnabled(MessagingFlags.LIMITED_PASSPORT)
}
