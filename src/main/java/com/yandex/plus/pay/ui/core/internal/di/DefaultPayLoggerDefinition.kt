/*
 * Koin factory that builds a DefaultPayLogger from the Android Context, the current environment,
 * the configured log level and a PayReporter, all resolved from the scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import android.content.Context
import com.yandex.plus.pay.common.api.log.DefaultPayLogger
import environment.PlusEnvironmentSource
import logtags.PayLogTagProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.yandex.plus.pay.internal.analytics.PayReporter
import sdk.PlusSdkLogSettings

internal object DefaultPayLoggerDefinition : Function2<Scope, ParametersHolder, DefaultPayLogger> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DefaultPayLogger {
        // Every argument except the tag provider must be registered or resolution fails; getOrNull
        // lets the logger be built with a null PayLogTagProvider.
        return DefaultPayLogger(
            scope.get<Context>(),
            scope.get<PlusEnvironmentSource>().environment,
            scope.get<PlusSdkLogSettings>().logLevel,
            scope.get<PayReporter>(),
            scope.getOrNull<PayLogTagProvider>()
        )
    }
}
