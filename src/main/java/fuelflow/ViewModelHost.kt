package fuelflow

import ru.elranor.viewmodel.BaseViewModel

/** A view that owns a view model: its screen state can be loaded again on demand. */
interface ViewModelHost {
    val baseViewModel: BaseViewModel

    fun reload()
}
