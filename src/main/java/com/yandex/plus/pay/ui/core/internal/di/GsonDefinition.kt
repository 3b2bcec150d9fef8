/*
 * Koin definition producing a Gson with default settings, ignoring its parameters.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.google.gson.Gson
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private val GsonDefinition: Scope.(ParametersHolder) -> Any = { Gson() }
