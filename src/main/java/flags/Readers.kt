package flags

import com.yandex.plus.core.data.configuration.SdkConfiguration
import experiments.ExperimentsFlags
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads a key from the experiments' flags: each flag is a JSON object, and the first one holding
 * the key gives its value (a JSON array is read as a list).
 */
public class ExperimentsFlagReader(private val getProvider: () -> () -> ExperimentsFlags?) : FlagReader {
    override fun read(key: String): Any? {
        val flags = getProvider()()?.flags ?: return null
        for (flag in flags) {
            val json = try {
                JSONObject(flag)
            } catch (e: JSONException) {
                continue
            }
            if (json.has(key) && !json.isNull(key)) {
                return when (val value = json.get(key)) {
                    is JSONArray -> (0 until value.length()).map { value.get(it) }.toSet()
                    else -> value
                }
            }
        }
        return null
    }
}

/** Reads a key from the SDK configuration: each key names one of its fields. */
public class ConfigurationFlagReader(private val getProvider: () -> () -> SdkConfiguration?) : FlagReader {
    override fun read(key: String): Any? {
        val configuration = getProvider()() ?: return null
        return when (key) {
            "PLUS_HOME_BASE_URL_KEY" -> configuration.plusHomeBaseUrl
            "READY_MESSAGE_TIMEOUT_MILLIS_KEY" -> configuration.readyJsMessageTimeout
            "ANIMATION_DURATION_MILLIS_KEY" -> configuration.animationDuration
            "HOSTS_FOR_OPEN_IN_SYSTEM_KEY" -> configuration.hostsForOpenInSystem
            "ALLOWED_HOSTS_KEY" -> configuration.allowedDomains
            "JS_BRIDGE_ALLOWED_HOSTS_KEY" -> configuration.onJsMessageAllowedDomains
            "FORBIDDEN_HOSTS_KEY" -> configuration.forbiddenDomains
            "SMART_WEBVIEW_HIDE_THRESHOLD_KEY" -> configuration.hideThresholdAndroid
            "SMART_WEBVIEW_DOWNWARD_SCROLL_FRICTION_KEY" -> configuration.downwardScrollFrictionAndroid
            "IS_PANEL_DIAGNOSTIC_ENABLED_KEY" -> configuration.isPanelDiagnosticEnabled
            "IS_BADGE_DIAGNOSTIC_ENABLED_KEY" -> configuration.isBadgeDiagnosticEnabled
            else -> null
        }
    }
}
