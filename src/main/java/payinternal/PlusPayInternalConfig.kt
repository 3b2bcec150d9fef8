/*
 * Exposes read-only the settings and services the pay SDK was configured with, so an SDK layered
 * on it, such as the pay UI, works from the same context, account state, network client, logger,
 * dispatchers and experiments. The interface holds no behaviour; each implementation decides where
 * every value comes from.
 */
package payinternal

import android.content.Context
import benchmark.Benchmarker
import com.yandex.passport.common.common.ApplicationDetailsProvider
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.dispatchers.PlusDispatchersProvider
import com.yandex.plus.core.strings.PlusSdkBrandType
import experiments.ExperimentsManager
import geo.GeoLocationProvider
import hostconfig.HostConfig
import kotlinx.coroutines.flow.StateFlow
import metrica.LocationProvider
import metrica.MetricaIdsProvider
import metrica.MetricaSessionControllerProvider
import metrica.SensitiveChecker
import okhttp3.OkHttpClient
import presets.PresetsInventory

/** The configuration that the pay SDK was built with, for the SDKs built on it (the pay UI). */
interface PlusPayInternalConfig {
    val serviceName: String
    val serviceLibVersion: String
    val serviceChannel: String
    val clientSource: String
    val clientSubSource: String
    val instanceName: String
    val environment: String
    val brandType: PlusSdkBrandType
    val applicationVersion: String
    val avatarUrlSizes: List<Long>
    val context: Context
    val applicationDetailsProvider: ApplicationDetailsProvider
    /**
     * As a StateFlow it always has a current account state to read, besides the updates it emits.
     */
    val accountStateFlow: StateFlow<UserState>
    val geoLocationProvider: GeoLocationProvider
    val hostConfig: HostConfig
    val dispatchersProvider: PlusDispatchersProvider
    val presetsInventory: PresetsInventory
    val metricaIdsProvider: MetricaIdsProvider
    val sensitiveChecker: SensitiveChecker
    val metricaSessionControllerProvider: MetricaSessionControllerProvider
    val locationProvider: LocationProvider
    /**
     * This is a function, not a Boolean, so each call may give a different answer; read it when
     * needed rather than caching it.
     */
    val isOffersSdkCollectDeviceId: () -> Boolean
    /**
     * Like the one above, it is asked on each call.
     */
    val screenRotationDisabled: () -> Boolean
    val benchmarker: Benchmarker
    val okHttpClient: OkHttpClient
    val logger: Logger
    val experimentsManager: ExperimentsManager
}
