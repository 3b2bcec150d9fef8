/*
 * Exposes the navigator holder that sits inside the scope's NavigationHolder, so it is reached
 * through two property reads rather than built anew.
 */
package com.yandex.plus.pay.ui.core.internal.di

import n9.NavigationHolder
import org.koin.core.parameter.ParametersHolder as InstanceParameters
import org.koin.core.scope.Scope
import unnamed.InstanceResolver

internal object NavigatorHolderFactory : Function2<Scope, InstanceParameters, Any> {
    override fun invoke(scope: Scope, parameters: InstanceParameters): Any =
        (InstanceResolver.resolve(
            scope, "\$this\$scoped", parameters, "it", NavigationHolder::class.java, null, null
        ) as NavigationHolder).navigation.navigatorHolder
}
