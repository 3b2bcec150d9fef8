package viewmodelfactory

/** A view model factory that hands out what its provider gives. */
typealias ProviderViewModelFactory = viewmodel.ViewModelFactoryAdapter
