/*
 * Cancels all viewModelScope coroutines as soon as the observed lifecycle is destroyed.
 */
package ru.elranor.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.cancel

abstract class ViewScreenViewModel : BaseViewModel() {
    override fun onDestroyed() {
        viewModelScope.coroutineContext.cancel(null)
    }
}
