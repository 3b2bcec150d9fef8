/*
 * Koin definition whose instance comes from the PlusPayDependencies.create factory call rather
 * than from other scope bindings.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import e9.PlusPayDependencies
import org.koin.core.scope.Scope

private val PlusPayDependenciesDefinition: Scope.(ParametersHolder) -> Any = { PlusPayDependencies.create() }
