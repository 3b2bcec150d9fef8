/*
 * Koin definition that wraps the FlowContextRepository resolved from the scope in a
 * FlowContextHolderImpl.
 */
package com.yandex.plus.pay.ui.core.internal.di

import flowcontext.FlowContextRepository
import flowholder.FlowContextHolderImpl
import org.koin.core.definition.Definition

internal val FlowContextHolderDefinition: Definition<FlowContextHolderImpl> = {
    FlowContextHolderImpl(
        get<FlowContextRepository>()
    )
}
