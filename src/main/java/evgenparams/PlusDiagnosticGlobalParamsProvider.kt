/*
 * Builds the global params map that is attached to diagnostic events. The constructor values are
 * fixed, while each getter and provider lambda is called again on every getGlobalParams call.
 * Unlike the analytics provider, it drops null values instead of sending them and merges in no
 * host params.
 */
package evgenparams

import com.yandex.plus.home.analytics.evgen.BrandType
import com.yandex.plus.home.analytics.evgen.EvgenDiagnosticGlobalParamsProvider
import com.yandex.plus.home.analytics.evgen.EvgenGlobalParams
import com.yandex.plus.home.analytics.evgen.UserStatusType

/** The diagnostic events' global params, read from the getters on each call; an absent id is left out. */
class PlusDiagnosticGlobalParamsProvider(
    private val appId: String,
    private val clientAppVersion: String,
    private val sdkVersion: String,
    private val serviceName: String,
    private val brandTypeProvider: () -> BrandType,
    private val getLogSessionId: () -> String,
    private val getTestIds: () -> String,
    private val getTriggeredTestIds: () -> String,
    private val getPuid: () -> String,
    private val getUserStatusType: () -> UserStatusType,
    private val getClientId: () -> String,
    private val getUuid: () -> String,
    private val deviceIdProvider: () -> String?,
    private val platform: String?,
    private val osVersion: String,
) : EvgenDiagnosticGlobalParamsProvider {

    /**
     * Only device_id and platform can be null here, so a null from deviceIdProvider leaves the map
     * without a device_id key. brand_type and user_status_type are sent as enum names.
     */
    override fun getGlobalParams(): EvgenGlobalParams = EvgenGlobalParams(
        mapOfNotNull(
            "app_id" to appId,
            "client_app_version" to clientAppVersion,
            "sdk_version" to sdkVersion,
            "service_name" to serviceName,
            "brand_type" to brandTypeProvider().name,
            "log_session_id" to getLogSessionId(),
            "test_ids" to getTestIds(),
            "triggered_test_ids" to getTriggeredTestIds(),
            "puid" to getPuid(),
            "user_status_type" to getUserStatusType().name,
            "client_id" to getClientId(),
            "uuid" to getUuid(),
            "device_id" to deviceIdProvider(),
            "platform" to platform,
            "os_version" to osVersion,
        )
    )

    /**
     * Pairs are kept in argument order and any pair with a null value is skipped. A repeated key
     * would keep its last value through toMap.
     */
    private fun mapOfNotNull(vararg pairs: Pair<String, Any?>): Map<String, Any> =
        pairs.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
}
