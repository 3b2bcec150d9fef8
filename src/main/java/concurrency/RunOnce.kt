package concurrency

import java.util.concurrent.locks.ReentrantLock

/** An [action] that its callers run at most once: the first to set [isInvoked] under [lock] runs it. */
class RunOnce(val action: () -> Unit) {
    @Volatile
    var isInvoked: Boolean = false

    val lock: ReentrantLock = ReentrantLock()
}
