package viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/** The [type] view model kept in [owner]'s store, made by [factory] the first time. */
fun <T : ViewModel> obtainViewModel(owner: ViewModelStoreOwner, type: Class<T>, factory: ViewModelProvider.Factory): T =
    ViewModelProvider(owner, factory)[type]
