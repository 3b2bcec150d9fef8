package suggesthint

/** The hint under the suggested amounts, and what a tap on it does. */
sealed interface SuggestsHint {
    sealed interface Action {
        object None : Action
    }
}
