/*
 * Keeps the toolbar's state as one shared flow for the screen.
 */
package viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.shareIn
import toolbarinteractor.ToolbarStateInteractor
import toolbarstate.ToolbarState

/** The pay screen toolbar's state (avatar, points), loaded once per screen. */
class FamilyToolbarViewModel(interactor: ToolbarStateInteractor) : ViewModel() {
    /**
     * Eagerly starts collecting at creation, and replay 1 hands each new collector the latest
     * state; collection ends when the view model is cleared.
     */
    val toolbarState: SharedFlow<ToolbarState> =
        interactor.getToolbarStateFlow().shareIn(viewModelScope, SharingStarted.Eagerly, replay = 1)
}
