package viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/** The owner's view model of that class, made by factory the first time and kept across recreation. */
fun <T : ViewModel> createViewModel(owner: ViewModelStoreOwner, modelClass: Class<T>, factory: ViewModelProvider.Factory): T =
    ViewModelProvider(owner, factory)[modelClass]

/** The same as createViewModel, under the name the dialog screens use. */
fun <T : ViewModel> getViewModel(owner: ViewModelStoreOwner, modelClass: Class<T>, factory: ViewModelProvider.Factory): T =
    createViewModel(owner, modelClass, factory)
