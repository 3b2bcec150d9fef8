/*
 * Keeps the current user settings in memory, loads them through the user repository on the SDK
 * coroutine scope, and mirrors the chosen filter into shared preferences. Setting a listener
 * starts a fetch using the cached md5 and at once publishes whatever is cached. Clearing the
 * listener cancels in-flight jobs. A successful fetch goes through applySettings, which derives a
 * FilterConfig from the selected car or else the selected fuel, stores it and publishes the
 * settings. Each start of syncJob or fuelJob first cancels the previous job.
 */
package ru.elranor.android.sdk.navigator.services.settings

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.elranor.android.sdk.navigator.data.local.getObject
import ru.elranor.android.sdk.navigator.di.SdkScope as Router
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.FilterConfig
import ru.elranor.android.sdk.navigator.data.local.JsonConverter
import ru.elranor.android.sdk.navigator.data.local.SettingsPreferenceStorage
import ru.elranor.android.sdk.navigator.data.repository.UserRepository
import ru.elranor.android.sdk.navigator.models.data.Car
import ru.elranor.android.sdk.navigator.models.data.UserSettings
import ru.elranor.android.sdk.navigator.services.client.ClientApi

internal class SettingsServiceImpl(
    private val scope: Router,
    private val preferenceStorage: SettingsPreferenceStorage,
    private val userRepository: UserRepository,
    private val clientApi: ClientApi
) : SettingsService {

    private var syncJob: Job? = null
    private var fuelJob: Job? = null
    private var listener: SettingsListener? = null
    private var settings: UserSettings? = null
    private val tankerSdk = TankerSdk

    override fun publishSettings() {
        when (val toPublish = this.settings) {
            // Nothing is reported without a listener, and null settings are reported through
            // onNoSettings rather than as an update.
            null -> listener?.onNoSettings()
            else -> listener?.onSettingsUpdated(toPublish)
        }
    }

    override fun setFuelId(fuelId: String?, completed: (Boolean) -> Unit) {
        this.saveFilter(this.getFilter())
        // The stored filter is re-saved and onFilterChanged fires before this check. An
        // unauthorized call returns here without invoking completed.
        if (!this.tankerSdk.isAuthorized) return

        this.fuelJob?.cancel()
        this.fuelJob = this.scope.scopes.launch {
            runCatching {
                this@SettingsServiceImpl.clientApi.setSettings(fuelId)
            }.onSuccess { response ->
                completed.invoke(response.isSuccessful)
            }.onFailure { ex ->
                if (ex is CancellationException) return@launch
                completed.invoke(false)
            }
        }
    }

    override fun syncWithCurrentSettings() {
        // Passes the md5 of the cached settings, or null when nothing is cached, which is the same
        // call refreshSettings makes.
        this.fetchSettings(this.settings?.md5)
    }

    override fun setListener(listener: SettingsListener?) {
        this.listener = listener
        if (listener != null) {
            // The fetch starts before publishing, so the listener receives the cached value now
            // and any fetched value later through applySettings.
            syncWithCurrentSettings()
            publishSettings()
        } else {
            cancelJobs()
        }
    }

    override fun saveFilter(filterConfig: FilterConfig?) {
        this.preferenceStorage.preferences
            .edit()
            .apply {
                // The filter is stored as a JSON string. A null config removes the key, so
                // getFilter then yields its null default.
                if (filterConfig != null) putString(FILTER_KEY, JsonConverter.instance.toJson(filterConfig))
                else remove(FILTER_KEY)
            }.apply()
        // The listener is notified on every save, even when the value is unchanged.
        listener?.onFilterChanged(filterConfig)
    }

    override fun getFilter(): FilterConfig? {
        return this.preferenceStorage.preferences.getObject<FilterConfig>(FILTER_KEY, FilterConfig::class.java, null)
    }

    override fun getSupportSettings(): SupportSettings {
        // Until settings are loaded, every caller gets the same shared default instance.
        return settings?.supportSettings ?: defaultSupportSettings
    }

    override fun cancelJobs() {
        syncJob?.cancel()
        fuelJob?.cancel()
        syncJob = null
        fuelJob = null
    }

    fun applySettings(settings: UserSettings?) {
        this.settings = settings
        settings?.filters?.let { filters ->
            // The selected car is only used when the new filters are enabled
            val selectedCar: Car? = when {
                // For example, with newFilters false and selectCar set, selectedCar is null and
                // the fuel branch below is used.
                this.settings?.newFilters == true -> filters.selectCar
                else -> null
            }
            val config: FilterConfig? = when {
                // The id falls back to an empty string when no fuel is selected. If several car
                // filters share a layer, associate keeps the last one.
                selectedCar != null -> FilterConfig(
                    id = filters.selectFuel?.id ?: "",
                    title = selectedCar.title,
                    layerType = selectedCar.objectLayer,
                    carFilterConfig = FilterConfig.Car(
                        carId = selectedCar.id,
                        tags = selectedCar.tags?.toSet() ?: emptySet(),
                        filters = selectedCar.filters?.associate { it.layer to it.ids } ?: emptyMap(),
                        filterImageUrl = selectedCar.filterImageUrl
                    )
                )
                else -> filters.selectFuel?.let {
                    FilterConfig(
                        id = it.id,
                        title = it.fullName,
                        layerType = it.objectLayer,
                        carFilterConfig = null
                    )
                }
            }
            // A null config clears the stored filter. When filters itself is null, this block is
            // skipped and the stored filter is left as it is.
            saveFilter(config)
        }
        publishSettings()
    }

    fun fetchSettings(md5: String?) {
        cancelJobs()
        // Without a listener no fetch runs, because results and failures are delivered to it.
        val consumer = listener ?: return
        syncJob?.cancel()
        syncJob = this.scope
            .scopes
            .launch {
                runCatching {
                    userRepository.getSettings(md5, this@SettingsServiceImpl.tankerSdk.isLoggingEnabled)
                }.onSuccess {
                    applySettings(it)
                }.onFailure { e ->
                    if (e !is CancellationException && this@SettingsServiceImpl.settings == null) consumer.onSyncFailed()
                }
            }
    }

    override fun refreshSettings() {
        fetchSettings(null)
    }

    override fun reset() {
        // applySettings(null) skips the filter block, so the stored filter is removed here. The
        // listener gets onNoSettings and then onFilterChanged(null).
        applySettings(null)
        saveFilter(null)
    }

    override fun getSettings(): UserSettings? = settings

    companion object {

        private const val FILTER_KEY = "FILTER_KEY"

        private val defaultSupportSettings = SupportSettings()
    }
}
