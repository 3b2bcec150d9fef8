package flows

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** A state flow that holds [value]. */
fun <T> stateFlowOf(value: T): StateFlow<T> = MutableStateFlow(value)
