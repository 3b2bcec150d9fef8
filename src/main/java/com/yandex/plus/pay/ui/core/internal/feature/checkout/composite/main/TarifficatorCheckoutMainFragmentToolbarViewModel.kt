/*
 * Supplies the checkout toolbar view model as a function: each call builds a new
 * FamilyToolbarViewModel from the toolbar dependencies taken from the given checkout dependencies.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import toolbar.FamilyToolbarViewModel

import coordinator.CheckoutDependencies

internal object TarifficatorCheckoutMainFragmentToolbarViewModel : Function1<CheckoutDependencies, FamilyToolbarViewModel> {
    override fun invoke(dependencies: CheckoutDependencies): FamilyToolbarViewModel {
        return FamilyToolbarViewModel(dependencies.toolbarDependencies())
    }
}
