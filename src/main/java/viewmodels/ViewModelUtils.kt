package viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

object ViewModelUtils {
    /** The owner's view model of [type], made by [factory] on first use. */
    fun <T : ViewModel> get(owner: ViewModelStoreOwner, type: Class<T>, factory: ViewModelProvider.Factory): T =
        ViewModelProvider(owner, factory)[type]

    fun <T : ViewModel> getViewModel(owner: ViewModelStoreOwner, type: Class<T>, factory: ViewModelProvider.Factory): T = get(owner, type, factory)
}
