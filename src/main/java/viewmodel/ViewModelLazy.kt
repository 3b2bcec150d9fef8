package viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel

/** The fragment's own view model, made by [create] when its store holds none. */
internal inline fun <reified VM : ViewModel> Fragment.viewModel(noinline create: () -> VM): Lazy<VM> =
    createViewModelLazy(VM::class, { viewModelStore }, factoryProducer = { ViewModelFactoryAdapter { create() } })
