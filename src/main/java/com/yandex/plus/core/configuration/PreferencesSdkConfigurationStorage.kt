/*
 * Keeps one SdkConfiguration per Environment in SharedPreferences, with each field under its own
 * key prefixed by the environment name. Both public methods run under one mutex. loadAll rebuilds
 * the whole map from preferences, while save reads that map, replaces one environment's entry and
 * rewrites everything, so the map it returns is exactly what was written. Absent keys read back as
 * null and null fields are never written, so a null field survives the round trip as null.
 */
package com.yandex.plus.core.configuration

import android.content.SharedPreferences
import com.yandex.plus.core.config.Environment
import configstorage.ConfigurationStorage
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import com.yandex.plus.core.data.configuration.SdkConfiguration

internal class PreferencesSdkConfigurationStorage(
    private val pref: SharedPreferences
) : ConfigurationStorage<Environment, SdkConfiguration> {
    // Serializes reads and writes of the stored configurations
    private val mutex = Mutex()

    override suspend fun loadAll(): Map<Environment, SdkConfiguration> = mutex.withLock { readAll() }

    /**
     * Read-modify-write under the lock, so two concurrent saves for different environments cannot
     * drop each other's change; the other environments are carried over from readAll unchanged.
     */
    override suspend fun save(environment: Environment, configuration: SdkConfiguration): Map<Environment, SdkConfiguration> = mutex.withLock {
        val configurations = readAll().toMutableMap()
        configurations[environment] = configuration
        writeAll(configurations)
        configurations
    }

    private fun readAll(): Map<Environment, SdkConfiguration> {
        val configurations = mutableMapOf<Environment, SdkConfiguration>()
        // Every Environment value gets an entry even when nothing is stored for it, in which case
        // all its fields are null.
        Environment.values().forEach { environment ->
            configurations[environment] = SdkConfiguration(
                plusHomeBaseUrl = pref.getString(buildKey(environment, KEY_PLUS_HOME_BASE_URL), null),
                readyMessageTimeoutMs = pref.readInt(environment, KEY_READY_MESSAGE_TIMEOUT_MS),
                animationDurationMs = pref.readInt(environment, KEY_ANIMATION_DURATION_MS),
                hostsForOpenInSystem = pref.readStringSet(environment, KEY_HOSTS_FOR_OPEN_IN_SYSTEM),
                allowedHosts = pref.readStringSet(environment, KEY_ALLOWED_HOSTS),
                jsBridgeAllowedHosts = pref.readStringSet(environment, KEY_JS_BRIDGE_ALLOWED_HOSTS),
                forbiddenHosts = pref.readStringSet(environment, KEY_FORBIDDEN_HOSTS),
                smartWebviewHideThresholdDp = pref.readInt(environment, KEY_SMART_WEBVIEW_HIDE_THRESHOLD_DP),
                smartWebviewDownwardScrollFriction = pref.readInt(environment, KEY_SMART_WEBVIEW_DOWNWARD_SCROLL_FRICTION),
                isPanelDiagnosticEnabled = pref.readBoolean(environment, KEY_IS_PANEL_DIAGNOSTIC_ENABLED),
                isBadgeDiagnosticEnabled = pref.readBoolean(environment, KEY_IS_BADGE_DIAGNOSTIC_ENABLED),
                updatedAtMs = if (pref.contains(buildKey(environment, KEY_UPDATED_AT))) {
                    // The 0L default is unreachable because contains was checked just before, so a
                    // stored 0 stays distinct from a missing value.
                    pref.getLong(buildKey(environment, KEY_UPDATED_AT), 0L)
                } else null
            )
        }
        return configurations
    }

    private fun writeAll(configurations: Map<Environment, SdkConfiguration>) {
        val editor = pref.edit()
        // Clears every key in this preferences file before rewriting, and Android applies the
        // clear before the puts; fields that are now null are therefore removed.
        editor.clear()
        configurations.forEach { (environment, configuration) ->
            configuration.plusHomeBaseUrl?.let { plusHomeBaseUrl ->
                editor.putString(
                    buildKey(environment, KEY_PLUS_HOME_BASE_URL),
                    plusHomeBaseUrl
                )
            }
            editor.writeInt(environment, KEY_READY_MESSAGE_TIMEOUT_MS, configuration.readyMessageTimeoutMs)
            editor.writeInt(environment, KEY_ANIMATION_DURATION_MS, configuration.animationDurationMs)
            configuration.hostsForOpenInSystem?.let { hostsForOpenInSystem ->
                editor.putStringSet(
                    buildKey(environment, KEY_HOSTS_FOR_OPEN_IN_SYSTEM),
                    hostsForOpenInSystem
                )
            }
            configuration.allowedHosts?.let { allowedHosts ->
                editor.putStringSet(buildKey(environment, KEY_ALLOWED_HOSTS), allowedHosts)
            }
            configuration.jsBridgeAllowedHosts?.let { jsBridgeAllowedHosts ->
                editor.putStringSet(buildKey(environment, KEY_JS_BRIDGE_ALLOWED_HOSTS), jsBridgeAllowedHosts)
            }
            configuration.forbiddenHosts?.let { forbiddenHosts ->
                editor.putStringSet(buildKey(environment, KEY_FORBIDDEN_HOSTS), forbiddenHosts)
            }
            editor.writeInt(environment, KEY_SMART_WEBVIEW_HIDE_THRESHOLD_DP, configuration.smartWebviewHideThresholdDp)
            editor.writeInt(environment, KEY_SMART_WEBVIEW_DOWNWARD_SCROLL_FRICTION, configuration.smartWebviewDownwardScrollFriction)
            configuration.isPanelDiagnosticEnabled?.let { isPanelDiagnosticEnabled ->
                editor.putBoolean(
                    buildKey(environment, KEY_IS_PANEL_DIAGNOSTIC_ENABLED),
                    isPanelDiagnosticEnabled
                )
            }
            configuration.isBadgeDiagnosticEnabled?.let { isBadgeDiagnosticEnabled ->
                editor.putBoolean(
                    buildKey(environment, KEY_IS_BADGE_DIAGNOSTIC_ENABLED),
                    isBadgeDiagnosticEnabled
                )
            }
            configuration.updatedAtMs?.let { updatedAtMs ->
                editor.putLong(buildKey(environment, KEY_UPDATED_AT), updatedAtMs)
            }
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a readAll right after sees the new values.
        editor.apply()
    }

    private fun SharedPreferences.readInt(
        environment: Environment,
        key: String
    ): Int? {
        val preferenceKey = buildKey(environment, key)
        // The contains guard makes a missing key yield null instead of the 0 default, while a
        // stored 0 stays 0.
        return if (contains(preferenceKey)) getInt(preferenceKey, 0) else null
    }

    private fun SharedPreferences.readBoolean(
        environment: Environment,
        key: String
    ): Boolean? {
        val preferenceKey = buildKey(environment, key)
        // The true default is unreachable because of the contains check; only stored values are
        // returned.
        return if (contains(preferenceKey)) getBoolean(preferenceKey, true) else null
    }

    private fun SharedPreferences.readStringSet(
        environment: Environment,
        key: String
    ): Set<String>? {
        // getStringSet already returns the null default for a missing key, so no contains check is
        // needed.
        return getStringSet(buildKey(environment, key), null)
    }

    private fun SharedPreferences.Editor.writeInt(
        environment: Environment,
        key: String,
        value: Int?
    ) {
        // Skipping null leaves the key absent, which readInt turns back into null.
        if (value != null) {
            putInt(buildKey(environment, key), value)
        }
    }

    private companion object {

        fun buildKey(environment: Environment, key: String): String {
            // For an environment named E and key "allowed_hosts", this gives
            // "sdkConfiguration[E].allowed_hosts".
            return "sdkConfiguration[${environment.name}].$key"
        }

        const val KEY_PLUS_HOME_BASE_URL = "plus_home_base_url"
        /**
         * Stored key strings differ from the field names (no _ms suffix); changing any of them
         * leaves values already stored unread.
         */
        const val KEY_READY_MESSAGE_TIMEOUT_MS = "ready_message_timeout"
        const val KEY_ANIMATION_DURATION_MS = "animation_duration"
        const val KEY_HOSTS_FOR_OPEN_IN_SYSTEM = "hosts_for_open_in_system"
        const val KEY_ALLOWED_HOSTS = "allowed_hosts"
        const val KEY_JS_BRIDGE_ALLOWED_HOSTS = "js_bridge_allowed_hosts"
        const val KEY_FORBIDDEN_HOSTS = "forbidden_hosts"
        const val KEY_SMART_WEBVIEW_HIDE_THRESHOLD_DP = "smart_webview_hide_threshold"
        const val KEY_SMART_WEBVIEW_DOWNWARD_SCROLL_FRICTION = "smart_webview_downward_scroll_friction"
        const val KEY_IS_PANEL_DIAGNOSTIC_ENABLED = "is_panel_diagnostic_enabled"
        const val KEY_IS_BADGE_DIAGNOSTIC_ENABLED = "is_badge_diagnostic_enabled"
        const val KEY_UPDATED_AT = "updated_at"
    }
}
