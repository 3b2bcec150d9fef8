package repository

import com.yandex.plus.core.data.configuration.SdkConfiguration

/** The SDK configuration that the backend gives; null when it could not be had. */
interface SdkConfigurationRepository {
    suspend fun getSdkConfiguration(): SdkConfiguration?
}
