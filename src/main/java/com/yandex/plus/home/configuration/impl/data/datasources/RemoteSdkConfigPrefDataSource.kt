/*
 * Stores and observes an SdkConfiguration in a preferences DataStore as a ConfigurationCache.
 * writeConfiguration and observeConfiguration both go through the same serializer. What
 * observeConfiguration emits is therefore the serializer's reading of the preferences that
 * writeConfiguration edited. Read errors are logged; an IOException is replaced by preferences
 * from PreferencesUtils.createPreferences.
 */
package com.yandex.plus.home.configuration.impl.data.datasources

import androidx.datastore.preferences.core.edit
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.data.configuration.SdkConfiguration
import configcache.ConfigurationCache
import prefstore.DataStoreHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import configserializer.ConfigurationSerializer
import prefsutil.PreferencesUtils
import java.io.IOException

class RemoteSdkConfigPrefDataSource(
    private val dataStore: DataStoreHolder,
    private val serializer: ConfigurationSerializer<SdkConfiguration>
) : ConfigurationCache {

    override suspend fun writeConfiguration(configuration: SdkConfiguration) {
        // edit applies the serializer's changes to the mutable preferences as one transaction and
        // suspends until they are stored. Store failures propagate to the caller.
        dataStore.store.edit { preferences -> serializer.serialize(preferences, configuration) }
    }

    override fun observeConfiguration(): Flow<SdkConfiguration?> {
        return dataStore.store.data.catch { exception ->
            PlusSdkLogger.error(
                tag = PlusLogTag.CONFIGURATION,
                message = "Error while getting \"configurationFlow\" from remote data source",
                throwable = exception
            )
            // On an IOException the flow ends with one value deserialized from
            // PreferencesUtils.createPreferences; any other exception is rethrown after logging.
            when (exception) {
                is IOException -> emit(PreferencesUtils.createPreferences())
                else -> throw exception
            }
        }.map { preferences -> serializer.deserialize(preferences) }
    }
}
