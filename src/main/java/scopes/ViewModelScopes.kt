/*
 * Exposes a view model's own coroutine scope, which is cancelled when the view model is cleared.
 */
package scopes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

object ViewModelScopes {
    fun scopeOf(viewModel: ViewModel) = viewModel.viewModelScope
}
