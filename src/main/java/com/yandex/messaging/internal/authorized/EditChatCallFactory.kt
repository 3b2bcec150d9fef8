/*
 * Builds server calls that edit a chat: an alias availability check and a multi-step chat info
 * update. ChatInfoUpdate starts working as soon as it is constructed. When any text or publicity
 * field is set, it sends the info through a retrying request; on a 409 it reloads the chat and
 * resends with the fetched version, then uploads the avatar if one is given. With no such fields
 * it goes straight to the avatar. Callbacks and cancel assert they run on the looper that created
 * the update.
 */
package com.yandex.messaging.internal.authorized

import android.os.Looper
import callbacks.Job
import chat.ChatReference
import com.yandex.messaging.internal.ChatInfo
import logging.ErrorLogger
import com.yandex.messaging.Cancelable
import com.yandex.messaging.cancelableOf
import com.yandex.messaging.internal.entities.ChatData
import com.yandex.messaging.internal.entities.CheckAliasError
import com.yandex.messaging.internal.entities.SetChatInfoParams
import com.yandex.messaging.internal.entities.UserData
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.internal.net.CheckAliasRequest
import com.yandex.messaging.internal.net.CompressedImageUploader
import com.yandex.messaging.internal.net.Error
import com.yandex.messaging.internal.net.SetChatInfoRequest

internal class EditChatCallFactory(
    private val chat: ChatReference,
    private val apiCalls: AuthorizedApiCalls,
    private val imageUploader: CompressedImageUploader,
) {
    /**
     * A null error passed to the callback means the alias passed the check; the returned
     * Cancelable stops the retrying request.
     */
    fun checkAlias(alias: String, callback: (CheckAliasError?) -> Unit): Cancelable {
        val methodCallback = AliasCheckCallback(callback)
        val call = apiCalls.retrierFactory.create(CheckAliasRequest(apiCalls, alias, methodCallback))
        return cancelableOf { call.cancel() }
    }

    /**
     * Inner so it can read and update the factory's chat reference; the caller keeps the instance
     * only to cancel it.
     */
    inner class ChatInfoUpdate(
        private val info: ChatInfo,
        private val methodCallback: Job,
    ) : Cancelable, AuthorizedApiCalls.ChatCallback {
        /**
         * Replaced by each step, so cancel always reaches the call currently in flight.
         */
        private var pendingCall: Cancelable? = null
        private val looper = Looper.myLooper()

        init {
            if (info.name != null || info.description != null || info.pubChat != null
                || info.channelPublicity != null || info.alias != null
            ) {
                // Starts with the locally known version; if that is stale, the 409 path fetches a
                // current one.
                pendingCall = sendChatInfo(chat.version)
            } else {
                uploadImage()
            }
        }

        private fun uploadImage() {
            ErrorLogger.assertEquals(null, looper, Looper.myLooper())
            val avatar = info.avatar
            // No avatar means the update is complete, either right after the info step or with
            // nothing sent at all.
            if (avatar == null) {
                methodCallback.onSuccess()
                return
            }

            val imageRequestBody = imageUploader.makeRequestBody(avatar)
            pendingCall = apiCalls.changeChatAvatar(object :
                AuthorizedApiCalls.ErrorAwareCallback<ChatData> {
                override fun onError(i: Int): Boolean {
                    ErrorLogger.assertEquals(null, looper, Looper.myLooper())
                    methodCallback.onFailure()
                    return true
                }

                override fun onResult(response: ChatData) {
                    ErrorLogger.assertEquals(null, looper, Looper.myLooper())
                    // Keeps the shared reference's version in step with the server so that later
                    // edits send a current version.
                    chat.version = response.version
                    methodCallback.onSuccess()
                }
            }, imageRequestBody, chat.chatId)
        }

        override fun onError(error: Error) {
            ErrorLogger.assertEquals(null, looper, Looper.myLooper())
            methodCallback.onFailure()
        }

        /**
         * Reached after a 409 with freshly fetched chat data; resending with its version retries
         * the edit, and another 409 repeats the reload.
         */
        override fun onChatCreated(chatData: ChatData, userData: UserData?) {
            ErrorLogger.assertEquals(null, looper, Looper.myLooper())
            pendingCall = sendChatInfo(chatData.version)
        }

        override fun cancel() {
            ErrorLogger.assertEquals(null, looper, Looper.myLooper())
            pendingCall?.cancel()
            // Cleared so that a repeated cancel does nothing further.
            pendingCall = null
        }

        /**
         * Copies only the edited fields; the avatar is sent separately by uploadImage.
         */
        private fun sendChatInfo(version: Long): Cancelable {
            val params = SetChatInfoParams(chat.chatId, version)
            params.name = info.name
            params.description = info.description
            params.pubChat = info.pubChat
            params.channelPublicity = info.channelPublicity
            params.alias = info.alias

            val callback: AuthorizedApiCalls.ErrorAwareCallback<ChatData> = object :
                AuthorizedApiCalls.ErrorAwareCallback<ChatData> {
                override fun onError(i: Int): Boolean {
                    ErrorLogger.assertEquals(null, looper, Looper.myLooper())
                    if (i == 409) {
                        // Version conflict: reload the chat and resend with its current version.
                        pendingCall = apiCalls.getChatInfo(this@ChatInfoUpdate, chat.chatId)
                        return true
                    }

                    // Any other error ends the update without attempting the avatar.
                    methodCallback.onFailure()
                    return false
                }

                override fun onResult(response: ChatData) {
                    ErrorLogger.assertEquals(null, looper, Looper.myLooper())
                    chat.version = response.version
                    // The avatar is uploaded only after the info step succeeds, so a failed info
                    // update leaves the avatar untouched.
                    uploadImage()
                }
            }

            return apiCalls.retrierFactory.create(SetChatInfoRequest(apiCalls, params, callback))
        }
    }

    /**
     * Adapts the lambda to ResultListener: any result maps to null, and a failure passes its error
     * through, which may itself be null.
     */
    class AliasCheckCallback(
        private val callback: (CheckAliasError?) -> Unit
    ) : AuthorizedApiCalls.ResultListener<Any, CheckAliasError> {
        override fun onResult(value: Any) {
            callback(null)
        }

        override fun onFailure(error: CheckAliasError?) {
            callback(error)
        }
    }
}
