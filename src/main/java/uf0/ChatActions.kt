package uf0

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.entities.ChatData
import com.yandex.messaging.internal.entities.ReportChatParams
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.profile.Profile
import java.io.Closeable

/** What the user does to a chat as a whole: complains about it to the server. */
class ChatActions(private val profile: Profile) {

    fun reportSpam(chatRequest: ChatRequest) = report(chatRequest, "spam")

    fun reportInappropriate(chatRequest: ChatRequest) = report(chatRequest, "inappropriate")

    /** Sends the complaint once a user is signed in: at once if one is. */
    private fun report(chatRequest: ChatRequest, reason: String) {
        var subscription: Closeable? = null
        var sent = false
        subscription = profile.userComponentHolder.subscribe { user ->
            if (!sent) {
                sent = true
                user.authorizedApiCalls().reportChat(object : AuthorizedApiCalls.ErrorAwareCallback<ChatData> {
                    override fun onResult(result: ChatData) = Unit

                    override fun onError(error: Int): Boolean = false
                }, ReportChatParams(chatRequest.id(), reason))
            }
            subscription?.close()
        }
        if (sent) subscription?.close()
    }
}
