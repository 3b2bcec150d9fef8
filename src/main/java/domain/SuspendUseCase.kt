package domain

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/** One step of the sign-in SDK's logic: its outcome or failure, worked out on [dispatcher] whoever calls it. */
abstract class SuspendUseCase<P, R>(private val dispatcher: CoroutineDispatcher) {

    protected abstract suspend fun run(params: P): Result<R>

    suspend fun execute(params: P): Result<R> = withContext(dispatcher) { run(params) }
}
