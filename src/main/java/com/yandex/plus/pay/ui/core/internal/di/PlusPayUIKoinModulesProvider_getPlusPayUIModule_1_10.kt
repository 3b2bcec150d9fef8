/*
 * Koin definition function that builds an NucSslErrorResolver from the Android context held by
 * Koin and a URL prefix supplied as a parameter where it is injected.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.core.utils.NucSslErrorResolver
import kotlin.jvm.functions.Function2
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PlusPayUIKoinModulesProvider_getPlusPayUIModule_1_10 : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        // The first injected parameter is required; Koin throws NoParameterFoundException if it is missing
        val (failureSslUrlPrefix: String) = params
        // scope.androidContext() throws if Koin was started without an Android context, so this
        // definition depends on that context being registered.
        return NucSslErrorResolver(
            context = scope.androidContext(),
            failureSslUrlPrefix = failureSslUrlPrefix
        )
    }
}
