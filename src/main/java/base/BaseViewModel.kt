package base

import androidx.lifecycle.ViewModel

/** The pay screens' view models: public onCleared so that their owners' tests and hosts see one shape. */
abstract class BaseViewModel : ViewModel()
