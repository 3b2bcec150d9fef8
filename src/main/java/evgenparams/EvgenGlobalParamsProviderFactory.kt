package evgenparams

import unnamed.EvgenAnalyticsGlobalParamsProvider
import unnamed.EvgenDiagnosticGlobalParamsProvider

/** Makes the providers of the params that every analytics and diagnostic event carries. */
interface EvgenGlobalParamsProviderFactory {
    fun createAnalyticsGlobalParamsProvider(): EvgenAnalyticsGlobalParamsProvider

    fun createDiagnosticGlobalParamsProvider(): EvgenDiagnosticGlobalParamsProvider
}
