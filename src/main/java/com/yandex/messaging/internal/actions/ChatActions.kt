package com.yandex.messaging.internal.actions

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import androidx.core.content.ContextCompat
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.authorized.UserComponent
import com.yandex.messaging.internal.entities.Bucket
import com.yandex.messaging.internal.entities.ChangeChatAdminsParams
import com.yandex.messaging.internal.entities.ChangeChatMembersParams
import com.yandex.messaging.internal.entities.ChatData
import com.yandex.messaging.internal.entities.ChatMutingsBucket
import com.yandex.messaging.internal.entities.ReportChatParams
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.profile.Profile
import java.io.Closeable

/** What the user does to a chat as a whole: complains about it to the server, leaves it or mutes it; and saves its files (with a [context]). */
class ChatActions(private val profile: Profile, private val context: Context? = null) {

    /**
     * Saves the server's file [fileId] to the device's downloads, through the system's download manager; the user's
     * file progress observable hears when that download ends.
     */
    fun saveFile(fileId: String) {
        val downloads = context?.getSystemService(DownloadManager::class.java) ?: return
        val downloadId = downloads.enqueue(
            DownloadManager.Request(Uri.parse(profile.fileUrl.trimEnd('/') + "/" + fileId))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileId.substringAfterLast('/'))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        )
        val progress = profile.userComponentHolder.userComponent()?.authorizedApiCalls()?.fileProgressObservable ?: return
        // The download manager, another app, tells of the end by a broadcast with the download's id.
        val app = context.applicationContext
        ContextCompat.registerReceiver(app, object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context, intent: Intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) return
                app.unregisterReceiver(this)
                progress.downloadEnded(fileId)
            }
        }, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED)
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

    /**
     * Hands [onResult] whether the chat's notifications are on: off where the user's chat_mutings bucket at the server
     * keeps the chat muted.
     */
    fun chatNotificationsEnabled(chatRequest: ChatRequest, onResult: (Boolean) -> Unit) = withUser { user ->
        user.authorizedApiCalls().getChatMutings(object : AuthorizedApiCalls.Callback2<ChatMutingsBucket> {
            override fun onResult(result: ChatMutingsBucket) = onResult((result.value?.get(chatRequest.id()) as? Map<*, *>)?.get(MUTE) != true)
        }, Bucket.GetParams(ChatMutingsBucket()))
    }

    /** Turns the chat's notifications off or on in the user's chat_mutings bucket, written over the version that the server has now. */
    fun setChatNotificationsEnabled(chatRequest: ChatRequest, enabled: Boolean) = withUser { user -> setMuted(user.authorizedApiCalls(), chatRequest.id(), !enabled) }

    private fun setMuted(api: AuthorizedApiCalls, chatId: String, mute: Boolean) {
        api.getChatMutings(object : AuthorizedApiCalls.Callback2<ChatMutingsBucket> {
            override fun onResult(result: ChatMutingsBucket) {
                val bucket = ChatMutingsBucket().apply {
                    version = result.version
                    value = result.value.orEmpty() + (chatId to mapOf(MUTE to mute, MUTE_MENTIONS to false))
                }
                api.setBucket(ChatMutingsBucket::class.java, object : AuthorizedApiCalls.BucketCallback<ChatMutingsBucket> {
                    override fun onSuccess(bucket: ChatMutingsBucket) = Unit

                    // Another client changed the bucket meanwhile: the change is made to what it has now.
                    override fun onConflict() = setMuted(api, chatId, mute)

                    override fun onError() = Unit
                }, bucket)
            }
        }, Bucket.GetParams(ChatMutingsBucket()))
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

    private companion object {
        const val MUTE = "mute"
        const val MUTE_MENTIONS = "mute_mentions"
    }
}
