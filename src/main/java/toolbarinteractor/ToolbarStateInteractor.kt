package toolbarinteractor

import kotlinx.coroutines.flow.Flow
import toolbarstate.ToolbarState

/** The toolbar's state for the signed-in user. */
fun interface ToolbarStateInteractor {
    fun getToolbarStateFlow(): Flow<ToolbarState>
}
