/*
 * Runs cloud message processing as a coroutine in the profile scope and suspends until it
 * finishes, reporting whether it finished without being cancelled.
 */
package com.yandex.messaging.internal.authorized

import android.content.SharedPreferences
import android.os.Handler
import com.yandex.messaging.CloudMessage
import com.yandex.messaging.domain.ProcessCloudMessageUseCase
import com.yandex.messaging.internal.net.ApiResponse
import com.yandex.messaging.profile.ProfileCoroutineScope
import kotlinx.coroutines.launch
import javax.inject.Provider

internal class CloudMessagesActions(
    private val logicHandler: Handler,
    private val actionsHolder: Provider<ApiResponse<*>>,
    private val viewPreferences: SharedPreferences,
    private val processCloudMessageUseCase: ProcessCloudMessageUseCase,
    private val profileScope: ProfileCoroutineScope,
) {

    // Returns true unless the processing job ended up cancelled.
    suspend fun processCloudMessage(message: CloudMessage): Boolean {
        // The job is a child of the profile scope, not of the caller, so cancelling the profile
        // scope cancels this processing.
        val job = profileScope.launch {
            processCloudMessageUseCase.execute(message)
        }
        job.join()
        // isCancelled is also true when execute threw, because a failed job counts as cancelled.
        return !job.isCancelled
    }
}
