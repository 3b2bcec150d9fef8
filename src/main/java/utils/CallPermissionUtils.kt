package utils

import android.util.Log
import androidx.lifecycle.coroutineScope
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

    /** Whether the user picker searches business units (groups and departments) too: where the experiment is on. */
    @JvmStatic
    fun isBusinessSearchEnabled(config: ExperimentConfig) = config.isEnabled(MessagingFlags.BUSINESS_SEARCH)

    fun isChatLinkEditingDisabled(config: ExperimentConfig) = config.isEnabled(MessagingFlags.CHAT_LINK_EDITING_DISABLED)

    /** Whether the messenger reads the phone's contacts: where the experiment is on. */
    fun hasContactsPermission(config: ExperimentConfig) = config.isEnabled(MessagingFlags.CONTACTS_SYNC)

    /** Whether the settings offer the user's organizations to switch between: where the experiment is on. */
    fun isOrganizationsEnabled(config: ExperimentConfig) = config.isEnabled(MessagingFlags.ORGANIZATIONS)

    /** Whether the settings show the space left on the user's disk: where the experiment is on. */
    fun isDiskInfoEnabled(config: ExperimentConfig) = config.isEnabled(MessagingFlags.DISK_INFO)

    /** The work of the view tree's owner, cancelled once it is destroyed. */
    @JvmStatic
    fun lifecycleScope(owner: androidx.lifecycle.LifecycleOwner) = owner.lifecycle.coroutineScope
}
