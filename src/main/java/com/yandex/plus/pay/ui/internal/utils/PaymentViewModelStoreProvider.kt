/*
 * Returns the ViewModelStore of whatever the producer gives, which must be a non-null
 * ViewModelStoreOwner or the cast fails.
 */
package com.yandex.plus.pay.ui.internal.utils

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class PaymentViewModelStoreProvider(
    private val ownerProducer: (() -> Any?)
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return (ownerProducer() as ViewModelStoreOwner).viewModelStore
    }
}
