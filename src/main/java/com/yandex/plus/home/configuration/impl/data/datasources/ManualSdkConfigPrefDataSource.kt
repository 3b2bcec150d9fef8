/*
 * Exposes an SdkConfiguration stored in a preferences DataStore as a read-only ConfigurationCache.
 * observeConfiguration turns each preferences snapshot into a configuration through the
 * serializer, but only when a boolean flag, whose key name comes from a string resource, is set.
 * Read errors are logged; an IOException is replaced by preferences from
 * PreferencesUtils.createPreferences. Every write throws.
 */
package com.yandex.plus.home.configuration.impl.data.datasources

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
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
import ru.yandex.mobile.gasstations.R
import java.io.IOException

class ManualSdkConfigPrefDataSource(
    context: Context,
    private val dataStore: DataStoreHolder,
    private val serializer: ConfigurationSerializer<SdkConfiguration>
) : ConfigurationCache {

    /**
     * The key name is read from resources through the application context, so the Context is not
     * kept after construction.
     */
    private val mergeKey = booleanPreferencesKey(
        context.applicationContext.getString(R.string.plus_sdk_config_merge_key)
    )

    override fun observeConfiguration(): Flow<SdkConfiguration?> {
        return dataStore.store.data.catch { exception ->
            PlusSdkLogger.error(
                tag = PlusLogTag.CONFIGURATION,
                message = "Error while getting \"configurationFlow\" from manual data source",
                throwable = exception
            )
            // On an IOException the flow ends with one value mapped from
            // PreferencesUtils.createPreferences instead of failing; any other exception is
            // rethrown after logging.
            when (exception) {
                is IOException -> emit(PreferencesUtils.createPreferences())
                else -> throw exception
            }
        }.map { preferences ->
            // The manual configuration is only used when the merge flag is set
            if (preferences[mergeKey] == true) {
                serializer.deserialize(preferences)
            } else {
                // A missing or false flag gives a default-constructed SdkConfiguration, not null.
                SdkConfiguration()
            }
        }
    }

    override suspend fun writeConfiguration(configuration: SdkConfiguration) {
        // error() throws IllegalStateException, so this source must never be used as a write
        // target.
        error("Writing configuration in manual data source is not supported!")
    }
}
