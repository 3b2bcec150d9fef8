/*
 * Stores configuration values as typed Preferences DataStore entries, fetching the DataStore from
 * the provider on every call and building each key from its string name with the matching key
 * factory. Sentinel writes (null or blank strings, -1 ints) remove the entry instead, so it is
 * absent afterwards.
 */
package com.yandex.plus.home.configuration.impl.data.datastores

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.yandex.plus.core.datastore.getValue
import com.yandex.plus.core.datastore.putValue
import com.yandex.plus.core.datastore.removeValue
import ji0.DataStoreProvider
import q80.ConfigurationStore

internal class DevicePreferencesDataStore(
    private val dataStoreProvider: DataStoreProvider
) : ConfigurationStore() {

    override fun putString(key: String, value: String?) {
        // A null or blank value clears the stored entry
        if (value.isNullOrBlank()) {
            dataStoreProvider.dataStore().removeValue(key, ::stringPreferencesKey)
        } else {
            dataStoreProvider.dataStore().putValue(key, value, ::stringPreferencesKey)
        }
    }

    override fun putInt(key: String, value: Int) {
        // -1 clears the stored entry
        if (value == -1) {
            dataStoreProvider.dataStore().removeValue(key, ::intPreferencesKey)
        } else {
            dataStoreProvider.dataStore().putValue(key, value, ::intPreferencesKey)
        }
    }

    override fun putBoolean(key: String, value: Boolean) {
        // Booleans have no clearing value, so false is stored just like true.
        dataStoreProvider.dataStore().putValue(key, value, ::booleanPreferencesKey)
    }

    override fun getString(key: String, default: String?): String? {
        return dataStoreProvider.dataStore().getValue(key, default, ::stringPreferencesKey)
    }

    override fun getInt(key: String, default: Int): Int {
        // A null lookup result becomes -1, the same value putInt treats as clearing, not the
        // passed default.
        return dataStoreProvider.dataStore().getValue(key, default, ::intPreferencesKey) ?: -1
    }

    override fun getBoolean(key: String, default: Boolean): Boolean {
        // A null lookup result becomes false rather than the passed default.
        return dataStoreProvider.dataStore().getValue(key, default, ::booleanPreferencesKey) ?: false
    }
}
