package uf0

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.authorized.UserComponent
import com.yandex.messaging.internal.entities.ChangeChatAdminsParams
import com.yandex.messaging.internal.entities.ChangeChatMembersParams
import com.yandex.messaging.internal.entities.ChatData
import com.yandex.messaging.internal.entities.ReportChatParams
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.profile.Profile
import java.io.Closeable

/** What the user does to a chat as a whole: complains about it to the server, or leaves it; and saves its files (with a [context]). */
class ChatActions(private val profile: Profile, private val context: Context? = null) {

    /** Saves the server's file [fileId] to the device's downloads, through the system's download manager. */
    fun saveFile(fileId: String) {
        val downloads = context?.getSystemService(DownloadManager::class.java) ?: return
        downloads.enqueue(
            DownloadManager.Request(Uri.parse(profile.fileUrl.trimEnd('/') + "/" + fileId))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileId.substringAfterLast('/'))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        )
    }

    fun reportSpam(chatRequest: ChatRequest) = report(chatRequest, "spam")

    fun reportInappropriate(chatRequest: ChatRequest) = report(chatRequest, "inappropriate")

    /** Asks the server to take the signed-in user out of the chat's members. */
    fun leave(chatRequest: ChatRequest) = withUser { user -> changeMembers(user, chatRequest, ChangeChatMembersParams.AddRemove(remove = arrayOf(user.guid()))) }

    /** Asks the server to add [guid] to the chat's members. */
    fun addMember(chatRequest: ChatRequest, guid: String) = withUser { user -> changeMembers(user, chatRequest, ChangeChatMembersParams.AddRemove(add = arrayOf(guid))) }

    /** Asks the server to make the member [guid] an admin of the chat. */
    fun addAdmin(chatRequest: ChatRequest, guid: String) = withUser { user ->
        user.authorizedApiCalls().changeChatAdmins(ignored(), ChangeChatAdminsParams(chatRequest.id(), ChangeChatAdminsParams.AddRemove(add = arrayOf(guid)), 0))
    }

    private fun changeMembers(user: UserComponent, chatRequest: ChatRequest, users: ChangeChatMembersParams.AddRemove) {
        val none = ChangeChatMembersParams.AddRemoveLong()
        user.authorizedApiCalls().changeChatMembers(ignored(), ChangeChatMembersParams(chatRequest.id(), users, none, none, 0, null))
    }

    // The open participants lists hear of the change from the server's answer.
    private fun <T> ignored() = object : AuthorizedApiCalls.ErrorAwareCallback<T> {
        override fun onResult(result: T) = Unit

        override fun onError(error: Int): Boolean = false
    }

    /** Sends the complaint once a user is signed in. */
    private fun report(chatRequest: ChatRequest, reason: String) = withUser { user ->
        user.authorizedApiCalls().reportChat(object : AuthorizedApiCalls.ErrorAwareCallback<ChatData> {
            override fun onResult(result: ChatData) = Unit

            override fun onError(error: Int): Boolean = false
        }, ReportChatParams(chatRequest.id(), reason))
    }

    /** Runs [call] once a user is signed in: at once if one is. */
    private fun withUser(call: (UserComponent) -> Unit) {
        var subscription: Closeable? = null
        var sent = false
        subscription = profile.userComponentHolder.subscribe { user ->
            if (!sent) {
                sent = true
                call(user)
            }
            subscription?.close()
        }
        if (sent) subscription?.close()
    }
}
