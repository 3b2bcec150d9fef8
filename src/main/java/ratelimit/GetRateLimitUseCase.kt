package ratelimit

import com.yandex.messaging.ChatRequest
import disposable.Disposable

/** How many more seconds the user must wait before writing to a chat again. */
class GetRateLimitUseCase {
    /** The server sets no chat a rate limit, so the user never waits: 0, told once. */
    fun subscribe(chatRequest: ChatRequest, callback: (Long) -> Unit): Disposable {
        callback(0L)
        return Disposable {}
    }
}
