package applications

import com.yandex.bank.sdk.common.repositiories.applications.poller.PollerConfig
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** A status the server answers while something it does is under way: final once done, with the [failure] if it failed. */
interface PollingAnswer {
    val isFinal: Boolean
    val failure: Throwable?
}

/** Asks the server how its long operations stand. */
class ApplicationRepository {

    /**
     * Asks [request] for [id]'s status as [config] says until the answer is final, and emits it; a failed operation,
     * a failed request or no final answer in time ends the flow with the error.
     */
    fun <T : PollingAnswer> poll(id: String, config: PollerConfig, request: suspend (String, Boolean) -> Result<T>): Flow<T> = flow {
        repeat(config.attempts) { attempt ->
            val answer = request(id, attempt == 0).getOrThrow()
            if (answer.isFinal) {
                answer.failure?.let { throw it }
                emit(answer)
                return@flow
            }
            delay(config.intervalMillis)
        }
        throw TimeoutException("No final status of $id")
    }
}
