/*
 * Builds the global params map that is attached to analytics events. The fixed values come from
 * the constructor. Each lambda is called again on every getGlobalParams call, so each event
 * carries the current session, test ids, puid, Plus state and balance.
 */
package evgenparams

import com.yandex.plus.home.analytics.evgen.EvgenAnalyticsGlobalParamsProvider
import com.yandex.plus.home.analytics.evgen.EvgenGlobalParams
import com.yandex.plus.home.analytics.evgen.EvgenPlusState

/** The analytics events' global params, read from the getters on each call; the host's params come last. */
class PlusAnalyticsGlobalParamsProvider(
    private val appId: String,
    private val clientAppVersion: String,
    private val sdkVersion: String,
    private val serviceName: String,
    private val getLogSessionId: () -> String,
    private val getTestIds: () -> String,
    private val getTriggeredTestIds: () -> String,
    private val getPuid: () -> String,
    private val getPlusState: () -> EvgenPlusState,
    private val getBalance: () -> Double,
    private val getAdditionalParams: () -> Map<String, Any>,
) : EvgenAnalyticsGlobalParamsProvider {

    /**
     * Map addition lets getAdditionalParams override any built-in key: a host map that holds
     * app_id replaces the constructor's appId. plus_state is sent as the enum constant's name.
     */
    override fun getGlobalParams(): EvgenGlobalParams = EvgenGlobalParams(
        mapOf(
            "app_id" to appId,
            "client_app_version" to clientAppVersion,
            "sdk_version" to sdkVersion,
            "service_name" to serviceName,
            "log_session_id" to getLogSessionId(),
            "test_ids" to getTestIds(),
            "triggered_test_ids" to getTriggeredTestIds(),
            "puid" to getPuid(),
            "plus_state" to getPlusState().name,
            "balance" to getBalance(),
        ) + getAdditionalParams()
    )
}
