/*
 * Supplies a ContactsWebMessageParserImpl built with the scope's Gson binding, the same way the
 * family message parser is built.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.contacts.ContactsWebMessageParserImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val TarifficatorDi40: Function2<Scope, ParametersHolder, ContactsWebMessageParserImpl> = { scope, _ ->
    ContactsWebMessageParserImpl(gson = scope.get())
}
