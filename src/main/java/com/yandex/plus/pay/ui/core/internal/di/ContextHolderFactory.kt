package com.yandex.plus.pay.ui.core.internal.di

import android.content.Context
import nu0.InstanceParameters
import org.koin.core.scope.Scope
import unnamed.InstanceResolver
import xn0.ContextHolder

/**
 * Wraps the resolved Context. As a scoped definition, the holder lives as long as the payment
 * activity scope.
 */
internal object ContextHolderFactory : Function2<Scope, InstanceParameters, Any> {
    override fun invoke(scope: Scope, parameters: InstanceParameters): Any = ContextHolder(
        InstanceResolver.resolve(scope, "\$this\$scoped", parameters, "it", Context::class.java, null, null) as Context
    )
}
