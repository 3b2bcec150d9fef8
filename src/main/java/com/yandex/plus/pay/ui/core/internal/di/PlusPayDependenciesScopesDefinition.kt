/*
 * Koin definition exposing the scopes object nested inside the scope's PlusPayDependencies, which
 * must itself be bound.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import e9.PlusPayDependencies
import org.koin.core.scope.Scope

private val PlusPayDependenciesScopesDefinition: Scope.(ParametersHolder) -> Any = {
    get<PlusPayDependencies>().scopes.scopes
}
