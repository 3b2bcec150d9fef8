/*
 * A view model that, when created, reports the cars screen as unsupported through ViewBindings.
 */
package ru.elranor.android.sdk.navigator.view.views.car.list

import bindings.ViewBindings
import ru.elranor.viewmodel.ViewScreenViewModel
import screens.CarsScreen

internal class CarsViewModel: ViewScreenViewModel() {
    override fun onCreated() {
        ViewBindings.unsupportedScreen(CarsScreen())
    }

    override fun onDestroyed() {
        super.onDestroyed()
    }
}
