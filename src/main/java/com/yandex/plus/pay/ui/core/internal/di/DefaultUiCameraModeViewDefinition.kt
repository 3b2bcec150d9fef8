package com.yandex.plus.pay.ui.core.internal.di

import cameramode.DefaultUiCameraModeViewImpl
import flowcontext.FlowContextRepository
import org.koin.core.definition.Definition
import unnamed.PayUIEvgenAnalytics

/**
 * Takes FlowContextRepository and PayUIEvgenAnalytics, resolved each time this definition runs.
 */
internal val DefaultUiCameraModeViewDefinition: Definition<DefaultUiCameraModeViewImpl> = {
    DefaultUiCameraModeViewImpl(
        get<FlowContextRepository>(),
        get<PayUIEvgenAnalytics>()
    )
}
