package confettistate

/** A confetti emitter's progress: whether its animation runs. */
internal class State(var running: Boolean = false)
