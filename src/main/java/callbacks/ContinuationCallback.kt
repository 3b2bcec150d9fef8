package callbacks

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/** A callback that resumes the waiting coroutine when it runs. */
class ContinuationCallback(private val continuation: Continuation<Unit>) : Runnable {
    override fun run() = continuation.resume(Unit)
}
