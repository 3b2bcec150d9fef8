package com.yandex.plus.pay.internal.di.external

import androidx.camera.core.d_2

internal object PlusTransactionDependenciesImplStubLogger2 : () -> d_2 {

    /**
     * Returns a new instance per call; lazy keeps only the first.
     */
    override fun invoke(): d_2 = d_2()
}
