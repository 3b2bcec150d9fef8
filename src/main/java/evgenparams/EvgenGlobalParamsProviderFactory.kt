package evgenparams

import com.yandex.plus.home.analytics.evgen.EvgenAnalyticsGlobalParamsProvider
import com.yandex.plus.home.analytics.evgen.EvgenDiagnosticGlobalParamsProvider

/** Makes the providers of the params that every analytics and diagnostic event carries. */
interface EvgenGlobalParamsProviderFactory {
    fun createAnalyticsGlobalParamsProvider(): EvgenAnalyticsGlobalParamsProvider

    fun createDiagnosticGlobalParamsProvider(): EvgenDiagnosticGlobalParamsProvider
}
