/*
 * Koin factory function that builds a PlusPayEnvironment from the value held by the
 * PlusPayDependencies in the calling scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import environment.PlusPayEnvironment

import paydependencies.PlusPayDependencies
import paydependencies.PlusPayEnvironmentSource

import org.koin.core.scope.Scope

import org.koin.core.parameter.ParametersHolder

internal object PaymentEnvironmentDefinition: Function2<Scope, ParametersHolder, PlusPayEnvironment> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PlusPayEnvironment {
        val dependencies = scope.get<PlusPayDependencies>()
        // The cast throws ClassCastException unless value is a PlusPayEnvironmentSource.
        return PlusPayEnvironment(dependencies.value as PlusPayEnvironmentSource)
    }
}
