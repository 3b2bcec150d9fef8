/*
 * Supplies the sloth web screens with extra parameters and a uuid, both drawn from the analytics
 * helper. The parameter map is rebuilt on each call from the app's package name and fingerprint.
 */
package com.yandex.passport.internal.sloth

import com.yandex.passport.common.analytics.AnalyticsHelper
import com.yandex.passport.common.common.ApplicationDetailsProvider
import com.yandex.passport.common.value.Uuid
import com.yandex.passport.internal.properties.PassportProperties
import com.yandex.passport.sloth.dependencies.SlothWebParamsProvider

internal class SlothWebParamsProviderImpl(
    private val analyticsHelper: AnalyticsHelper,
    private val applicationDetailsProvider: ApplicationDetailsProvider,
    private val properties: PassportProperties
) : SlothWebParamsProvider {
    override suspend fun getSlothWebParams(): Map<String, String> {
        val params = analyticsHelper.getWebParams(
            applicationDetailsProvider.getPackageName(),
            applicationDetailsProvider.getFingerprint()
        )
        // A null, empty or whitespace-only origin is left out; otherwise Map.plus adds it,
        // replacing any origin key the analytics params already hold.
        return if (!properties.origin.isNullOrBlank()) {
            params + mapOf("origin" to properties.origin)
        } else params
    }

    override suspend fun getUuid(): Uuid? {
        return analyticsHelper.getUuid()
    }
}
