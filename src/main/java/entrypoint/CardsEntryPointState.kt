package entrypoint

import entity.CardsEntryPointEntity

/** The user's cards button: loading, shown, absent, or failed to load. */
sealed interface CardsEntryPointState {
    object Loading : CardsEntryPointState
    object Empty : CardsEntryPointState
    object Error : CardsEntryPointState
    data class Success(val entryPoint: CardsEntryPointEntity) : CardsEntryPointState
}
