/*
 * Exposes a logger that is created lazily on first access and then reused. The constructor
 * arguments are plain parameters, not stored properties.
 */
package com.yandex.plus.pay.internal.di.external

import com.yandex.plus.pay.internal.di.PlusPayAnalyticsModule
import com.yandex.plus.pay.internal.di.PlusPayInternalConfig

import mu0.PlusPayDependencies
import androidx.camera.core.d_2

internal class PlusTransactionDependenciesImpl(
    component: PlusPayInternalConfig,
    analyticsModule: PlusPayAnalyticsModule,
    dependencies: PlusPayDependencies,
) {
    /**
     * The singleton object serves as the lazy initializer, so its invoke runs at most once, on
     * first access.
     */
    val stubLogger by lazy(PlusTransactionDependenciesImplStubLogger2)
}

/**
 * Each invoke creates a new d_2. The lazy property above calls it at most once.
 */
internal object PlusTransactionDependenciesImplStubLogger2 : () -> d_2 {

    override fun invoke(): d_2 = d_2()
}
