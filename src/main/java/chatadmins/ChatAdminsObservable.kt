/*
 * Turns the use case's flow of chat admins into a callback subscription. Each observe call
 * collects the flow in its own main-thread scope. It returns a Disposable that cancels that scope,
 * which ends delivery to that observer only.
 */
package chatadmins

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.domain.GetChatAdminsUseCase
import com.yandex.messaging.internal.authorized.AuthorizedComponent
import disposable.Disposable
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/** Tells an observer the chat's admins, on the main thread, each time the server gives them. */
class ChatAdminsObservable(private val getChatAdminsUseCase: GetChatAdminsUseCase) {
    fun observe(chatRequest: ChatRequest, observer: (Set<String>) -> Unit): Disposable {
        val scope = MainScope()
        // launchIn starts collecting at once, and the observer runs on the main dispatcher for
        // each admin set emitted.
        getChatAdminsUseCase.getChatAdmins(chatRequest).onEach(observer).launchIn(scope)
        return Disposable { scope.cancel() }
    }

    /**
     * Wraps the same Disposable in AdminsSubscription for callers that need that type.
     */
    fun subscribe(chatRequest: ChatRequest, observer: (Set<String>) -> Unit) = AuthorizedComponent.AdminsSubscription(observe(chatRequest, observer))
}
