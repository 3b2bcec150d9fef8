/*
 * Sends a chat's rights settings to the server and reports the outcome as success, conflict or
 * failure. execute runs in a main-dispatcher context, waits for the first user component, maps
 * each rights flag name to its value, and posts that map with the stored version. On a 200 reply
 * the returned settings, or the request itself if none came back, become the result, and their
 * version is kept in lastVersion for the next call. A 422 reply yields Conflict, and a missing
 * body or any other code yields Failure.
 */
package com.yandex.messaging.internal.chat.info.settings.domain

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.authorized.UserComponentHolder
import com.yandex.messaging.internal.authorized.userComponentFlow
import com.yandex.messaging.internal.entities.ChatSettingsParams
import com.yandex.messaging.internal.net.updateChatSettings
import com.yandex.messaging.internal.storage.chats.ChatRightsFlag
import utils.CallPermissionUtils
import usecase.UseCase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import coroutines.ContextProvider
import coroutines.DispatcherProvider
import logging.ErrorLogger
import chatrights.ChatRights

internal class UpdateChatSettingsUseCase(
    contexts: ContextProvider,
    dispatchers: DispatcherProvider,
    private val userComponentHolder: UserComponentHolder
) : UseCase<Pair<ChatRequest, ChatRights>, UpdateChatSettingsUseCase.UpdateResult> {

    /**
     * Shared across calls on this instance and null until the first 200 reply, so the first
     * request sends version 0.
     */
    var lastVersion: Long? = null
    private val context = contexts.coroutineContext + dispatchers.main

    override suspend fun execute(params: Pair<ChatRequest, ChatRights>): UpdateResult = withContext(context) {
        val (chatRequest, chatRights) = params
        // Suspends until the holder emits a user component and uses only that first emission.
        val userComponent = userComponentHolder.userComponentFlow().flowOn(context).first()
        val chatId = chatRequest.id()
        // Prefer the version returned by the last successful update
        val version = lastVersion ?: 0L

        // Keys are the flag names used on the wire; a null value is sent as given.
        val rightsMap: Map<String, Boolean?> = mapOf(
            ChatRightsFlag.MarkAsImportant.flagName to chatRights.markAsImportant,
            ChatRightsFlag.EditMessage.flagName to chatRights.editMessage,
            ChatRightsFlag.PinMessage.flagName to chatRights.pinMessage,
            ChatRightsFlag.AddUsers.flagName to chatRights.addUsers,
            ChatRightsFlag.Change.flagName to chatRights.change,
            ChatRightsFlag.Write.flagName to chatRights.write,
            ChatRightsFlag.WriteThreads.flagName to chatRights.writeThreads,
            ChatRightsFlag.ManageMeetings.flagName to chatRights.manageMeetings
        )

        val requestData = ChatSettingsParams(chatId, version, rightsMap)
        val apiResponse = userComponent.authorizedApiCalls().updateChatSettings(requestData, context)
        // A reply without data ends the call here as Failure, before any status code is checked.
        val responseResult = apiResponse.data ?: return@withContext UpdateResult.Failure

        when (responseResult.code) {
            200 -> {
                // Reports a 200 reply that lacks settings without stopping; the fallback reuses
                // the request's version, so a sent 0 stays 0.
                ErrorLogger.assertNotNull(null, responseResult.settings)
                val resultSettings = responseResult.settings ?: requestData
                lastVersion = resultSettings.version
                UpdateResult.Success(resultSettings)
            }
            // lastVersion is left unchanged, so a retry sends the same version.
            422 -> UpdateResult.Conflict
            else -> {
                if (CallPermissionUtils.isLoggingEnabled()) {
                    CallPermissionUtils.log(TAG, "update chat settings request failed with code ${responseResult.code}")
                }
                UpdateResult.Failure
            }
        }
    }

    /**
     * Success carries the settings the server confirmed; Conflict and Failure carry no data.
     */
    sealed class UpdateResult {
        data class Success(val params: ChatSettingsParams) : UpdateResult()
        object Conflict : UpdateResult()
        object Failure : UpdateResult()
    }

    companion object {
        private const val TAG = "UpdateChatSettingsUseCase"
    }
}
