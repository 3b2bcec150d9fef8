package coroutines

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * The messenger's coroutine dispatchers: the main thread, I/O, computation, and the profile's
 * logic thread that [logicHandler] runs on.
 */
class DispatcherProvider(val logicHandler: Handler) {
    val main: CoroutineDispatcher get() = Dispatchers.Main
    val mainDispatcher: CoroutineDispatcher get() = Dispatchers.Main
    val supervised: CoroutineDispatcher get() = Dispatchers.Main
    val io: CoroutineDispatcher get() = Dispatchers.IO
    val background: CoroutineDispatcher get() = Dispatchers.IO
    val cpu: CoroutineDispatcher get() = Dispatchers.Default
    val handlerDispatcher: CoroutineDispatcher = logicHandler.asCoroutineDispatcher()
    val handler: CoroutineDispatcher get() = handlerDispatcher
    val logicDispatcher: CoroutineDispatcher get() = handlerDispatcher
    val messageDispatcher: CoroutineDispatcher get() = handlerDispatcher
    val chatDispatcher: CoroutineDispatcher get() = handlerDispatcher

    /** Where the messenger's logic steps run: the logic thread. */
    val executionContext: CoroutineDispatcher get() = handlerDispatcher

    /** Fails when called off the logic thread. */
    fun checkThread() = check(Looper.myLooper() == logicHandler.looper) { "Not on the logic thread" }

    /** Fails when called off the main thread. */
    fun checkMainThread() = check(Looper.myLooper() == Looper.getMainLooper()) { "Not on the main thread" }
}
