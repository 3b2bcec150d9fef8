/*
 * Lets a ViewModelProvider build the address picker's view model with its four dependencies, which
 * a default factory could not pass in.
 */
package addresspicker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import map.MapControl
import ru.elranor.android.sdk.navigator.data.network.datasync.DataSyncAddressClient
import ru.yandex.mobile.gasstations.data.auth.AuthManager
import ru.yandex.mobile.gasstations.services.map.MapSearch
import ru.yandex.mobile.gasstations.view.searchonroute.AddressPickerViewModel

/** Makes the address search's view model. */
internal class AddressPickerViewModelFactory(
    private val mapSearch: MapSearch,
    private val router: MapControl,
    private val addressesClient: DataSyncAddressClient,
    private val authManager: AuthManager,
) : ViewModelProvider.Factory {
    /**
     * The requested class is ignored, so every call returns an AddressPickerViewModel. The
     * unchecked cast holds only when that class, or a supertype of it, is requested.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        AddressPickerViewModel(mapSearch, router, addressesClient, authManager) as T
}
