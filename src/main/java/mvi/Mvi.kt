package mvi

/** The next state after an action. */
fun interface Reducer<S, A> {
    fun reduce(state: S, action: A): S
}

/** Turns a user's wish into an action, given the current state. */
fun interface WishMapper<W, S, A> {
    fun map(wish: W, state: S): A
}

/** Draws a state. */
fun interface Renderer<S> {
    suspend fun render(state: S)
}

/** Does the work an action asks for, and may answer with further actions. */
fun interface Actor<A, S> {
    suspend fun act(action: A, state: S): A?
}

/** Sees every action on its way to the reducer. */
fun interface Middleware<A> {
    suspend fun intercept(action: A)
}
