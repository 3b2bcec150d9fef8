/*
 * Koin definition that builds ExperimentsInteractorImpl around the ExperimentsRepository resolved
 * from the same scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import experiments.ExperimentsRepository
import navigation.ExperimentsInteractorImpl
import org.koin.core.definition.Definition

internal val ExperimentsInteractorDefinition: Definition<ExperimentsInteractorImpl> = {
    ExperimentsInteractorImpl(
        get<ExperimentsRepository>()
    )
}
