/*
 * Koin definition that builds GetFlowResultInteractorImpl over the FlowContextRepository, the same
 * type that several other definitions in this package also inject.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.common.GetFlowResultInteractorImpl
import flowcontext.FlowContextRepository
import org.koin.core.definition.Definition

internal val GetFlowResultInteractorDefinition: Definition<GetFlowResultInteractorImpl> = {
    GetFlowResultInteractorImpl(
        get<FlowContextRepository>()
    )
}
