package sdkcomponent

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
import payinternal.PlusPayInternalConfig

/** The pay SDK's configuration as its component holds it. */
internal class PlusPayInternalConfigImpl(
    override val serviceName: String,
    override val serviceLibVersion: String,
    override val serviceChannel: String,
    override val clientSource: String,
    override val clientSubSource: String,
    override val instanceName: String,
    override val environment: String,
    override val brandType: PlusSdkBrandType,
    override val applicationVersion: String,
    override val avatarUrlSizes: List<Long>,
    override val context: Context,
    override val applicationDetailsProvider: ApplicationDetailsProvider,
    override val accountStateFlow: StateFlow<UserState>,
    override val geoLocationProvider: GeoLocationProvider,
    override val hostConfig: HostConfig,
    override val dispatchersProvider: PlusDispatchersProvider,
    override val presetsInventory: PresetsInventory,
    override val metricaIdsProvider: MetricaIdsProvider,
    override val sensitiveChecker: SensitiveChecker,
    override val metricaSessionControllerProvider: MetricaSessionControllerProvider,
    override val locationProvider: LocationProvider,
    override val isOffersSdkCollectDeviceId: () -> Boolean,
    override val screenRotationDisabled: () -> Boolean,
    override val benchmarker: Benchmarker,
    override val okHttpClient: OkHttpClient,
    override val logger: Logger,
    override val experimentsManager: ExperimentsManager,
) : PlusPayInternalConfig
