package configstorage

import android.content.Context
import android.content.SharedPreferences

/**
 * Settings set on this device (e.g. from a debug screen), as JSON strings by key.
 */
class LocalConfigStorage(context: Context) {
    val preferences: SharedPreferences =
        context.getSharedPreferences("bank_sdk_local_config", Context.MODE_PRIVATE)
}

/**
 * Settings the server sent, as JSON strings by key; listeners hear of every update.
 */
class RemoteConfigStorage(context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences("bank_sdk_remote_config", Context.MODE_PRIVATE)

    private val listeners = mutableListOf<() -> Unit>()

    fun getValue(key: String): String? = preferences.getString(key, null)

    fun addUpdateListener(listener: () -> Unit) {
        synchronized(listeners) { listeners += listener }
    }

    /**
     * Replaces the stored settings with [values] and tells the listeners.
     */
    fun update(values: Map<String, String>) {
        preferences.edit().clear().apply { values.forEach { (key, value) -> putString(key, value) } }.commit()
        synchronized(listeners) { listeners.toList() }.forEach { it() }
    }
}
