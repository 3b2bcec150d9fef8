package disk

import com.yandex.messaging.internal.entities.DiskInfo
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** Hands the server's disk info on to the coroutine that waits for it, unless it no longer waits. */
class DiskInfoCallback(private val continuation: CancellableContinuation<DiskInfo>) : (DiskInfo) -> Unit {
    override fun invoke(info: DiskInfo) {
        if (continuation.isActive) continuation.resume(info)
    }
}
