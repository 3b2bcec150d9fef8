package com.yandex.plus.pay.ui.core.internal.di

import android.content.Context
import d61.ParametersHolder
import org.koin.core.scope.Scope
import rv0.ActivityBinder

/**
 * ActivityBinder needs a Context definition registered in this scope.
 */
private val ActivityBinderDefinition: Scope.(ParametersHolder) -> Any = {
    ActivityBinder(context = get<Context>())
}
