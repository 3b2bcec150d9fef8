package com.yandex.plus.pay.internal.di.external

import com.yandex.plus.pay.internal.di.PlusPayAnalyticsModule
import com.yandex.plus.pay.internal.di.PlusPayInternalConfig

import mu0.PlusPayDependencies

internal class PlusTransactionDependenciesImpl(
    component: PlusPayInternalConfig,
    analyticsModule: PlusPayAnalyticsModule,
    dependencies: PlusPayDependencies,
) {
    /**
     * The constructor parameters are not kept. stubLogger is created once, on first access.
     */
    val stubLogger by lazy(PlusTransactionDependenciesImplStubLogger2)
}
