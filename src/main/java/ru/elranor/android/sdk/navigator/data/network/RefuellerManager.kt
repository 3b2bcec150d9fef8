/*
 * Removes the refueller through the client API, then resets and reloads local settings. Both
 * services come from the SDK component that TankerSdk holds.
 */
package ru.elranor.android.sdk.navigator.data.network

import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.android.sdk.navigator.services.settings.SettingsService

class RefuellerManager {

    val api: ClientApi = (TankerSdk.sdkComponent as SdkComponent).clientApi
    /**
     * Both services are read at construction, so TankerSdk.sdkComponent must already be an
     * SdkComponent or the cast throws.
     */
    private val settings: SettingsService = (TankerSdk.sdkComponent as SdkComponent).settingsService

    /**
     * If the API call throws, the settings are neither reset nor refreshed.
     */
    suspend fun remove() {
        api.refuellerRemove()
        settings.reset()
        settings.refreshSettings()
    }

    companion object {
        val manager: RefuellerManager by lazy {
            RefuellerManager()
        }
    }
}
