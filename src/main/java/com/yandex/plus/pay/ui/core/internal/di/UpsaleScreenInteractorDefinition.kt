/*
 * Koin definition that builds UpsaleScreenInteractorImpl around the UpsaleRepository, which
 * SuccessFlowInteractorImpl also receives.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.definition.Definition
import screeninteractors.UpsaleScreenInteractorImpl
import upsale.UpsaleRepository

internal val UpsaleScreenInteractorDefinition: Definition<UpsaleScreenInteractorImpl> = {
    UpsaleScreenInteractorImpl(
        get<UpsaleRepository>()
    )
}
