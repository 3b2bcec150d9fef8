/*
 * Builds PlusPayTarifficatorUi from collaborators resolved in the scope. Version name and service
 * name are both plain Strings, so only their named qualifiers tell them apart. The SDK config is
 * not looked up as its own type; it is taken from PlusPayInternal's dependencies.
 */
package com.yandex.plus.pay.ui.core.internal.di

import bp0.ProductInfoHolder
import org.koin.core.parameter.ParametersHolder
import com.yandex.plus.pay.internal.PlusPayInternal
import jw0.PlusPayTarifficatorUi
import mw0.ResourcesProvider
import com.yandex.plus.core.analytics.logging.Logger
import org.koin.core.scope.Scope
import re.named
import com.yandex.bank.core.utils.outcome.PlusPurchaseState
import rv0.ActivityBinder
import zv0.PlusPayConfig
import zv0.PlusPayConfigProvider

/**
 * Both String lookups must use the same qualifier names as their registrations. A String
 * registered under any other name is not matched and fails resolution.
 */
internal val PlusPayTarifficatorUiDefinition: (Scope, ParametersHolder) -> PlusPayTarifficatorUi = { scope, _ ->
    PlusPayTarifficatorUi(
        versionName = scope.get<String>(qualifier = named("VERSION_NAME_KEY")),
        serviceName = scope.get<String>(qualifier = named("SERVICE_NAME_KEY")),
        activityBinder = scope.get<ActivityBinder>(),
        plusPayConfig = scope.get<PlusPayConfig>(),
        plusPurchaseState = scope.get<PlusPurchaseState>(),
        productInfoHolder = scope.get<ProductInfoHolder>(),
        resourcesProvider = scope.get<ResourcesProvider>(),
        plusPayConfigProvider = scope.get<PlusPayConfigProvider>(),
        plusSdkConfig = scope.get<PlusPayInternal>().dependencies().plusSdkConfig(),
        logger = scope.get<Logger>()
    )
}
