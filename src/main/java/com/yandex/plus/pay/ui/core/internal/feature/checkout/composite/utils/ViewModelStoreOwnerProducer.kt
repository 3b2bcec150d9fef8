/*
 * Asks the wrapped producer for its owner on each call and returns that owner's ViewModelStore;
 * the cast throws ClassCastException if the owner is not a ViewModelStoreOwner.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.utils

import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreOwnerProducer(
    private val ownerProducer: () -> Any
) : () -> Any {
    override fun invoke(): Any {
        return (ownerProducer.invoke() as ViewModelStoreOwner).viewModelStore
    }
}
