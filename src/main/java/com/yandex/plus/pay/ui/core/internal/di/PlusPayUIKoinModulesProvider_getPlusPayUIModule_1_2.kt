/*
 * Koin definition function that builds PlusPayAnalytics from app info, services registered in Koin
 * and live data sources.
 */
package com.yandex.plus.pay.ui.core.internal.di

import appinfo.AppUserAgent
import appinfo.AppVersionProvider
import com.yandex.plus.pay.PlusPay
import com.yandex.plus.pay.ui.core.internal.analytics.PlusPayAnalytics
import com.yandex.plus.pay.internal.PlusPayInternal
import kotlin.jvm.functions.Function2
import com.yandex.plus.core.analytics.logging.Logger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import userstate.UserStateProvider

internal object PlusPayUIKoinModulesProvider_getPlusPayUIModule_1_2 : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        // User agent and app version are computed once here, and serviceName needs a definition
        // qualified as SERVICE_NAME_KEY. The session id, experiments and subscription status are
        // passed as functions and the account state as a flow, so PlusPayAnalytics can read
        // current values whenever it needs them instead of a snapshot taken at construction.
        return PlusPayAnalytics(
            userAgent = AppUserAgent.getUserAgent(scope.get()),
            clientAppVersion = AppVersionProvider.getVersion(scope.get()),
            serviceName = scope.get(named("SERVICE_NAME_KEY")),
            getLogSessionId = PlusPayUIKoinModulesProvider_getPlusPayUIModule_1_2_3,
            experimentsProvider = scope.get<PlusPayInternal>().experimentsProvider::getExperiments,
            accountStateFlow = scope.get<UserStateProvider>().userStateFlow,
            getSubscriptionStatus = scope.get<PlusPay>()::getSubscriptionStatus,
            reporters = scope.get<Logger>().reporters,
            localeProvider = scope.get()
        )
    }
}
