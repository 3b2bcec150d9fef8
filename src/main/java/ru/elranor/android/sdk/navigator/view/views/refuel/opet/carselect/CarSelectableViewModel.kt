/*
 * Holds no state of its own; clearing it only calls the base class.
 */
package ru.elranor.android.sdk.navigator.view.views.refuel.opet.carselect

import ru.elranor.viewmodel.BaseViewModel

internal class CarSelectableViewModel : BaseViewModel() {

    override fun onCleared() {
        super.onCleared()
    }
}
