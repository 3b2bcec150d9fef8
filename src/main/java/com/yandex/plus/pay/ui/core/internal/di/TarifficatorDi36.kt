/*
 * Supplies a FamilyWebMessageParserImpl whose only dependency is the Gson instance bound in the
 * scope. The definition reads no caller parameters.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.family.FamilyWebMessageParserImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val TarifficatorDi36: Function2<Scope, ParametersHolder, FamilyWebMessageParserImpl> = { scope, _ ->
    FamilyWebMessageParserImpl(gson = scope.get())
}
