/*
 * Koin factory function that builds an ActivityBinder from the Context resolved in the calling
 * scope, ignoring any parameters passed in.
 */
package com.yandex.plus.pay.ui.core.internal.di

import android.content.Context

import activitybinding.ActivityBinder

import org.koin.core.scope.Scope

import org.koin.core.parameter.ParametersHolder

internal object ActivityBinderDefinition : Function2<Scope, ParametersHolder, ActivityBinder> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ActivityBinder {
        return ActivityBinder(context = scope.get<Context>())
    }
}
