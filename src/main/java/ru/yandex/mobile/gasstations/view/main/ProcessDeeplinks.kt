/*
 * Starts collecting deep links in viewModelScope, passing each through processDeeplink and then
 * checkReadyToReview, and calls breakChain when links are still pending.
 */
package ru.yandex.mobile.gasstations.view.main

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ru.elranor.utils.extensions.catchErrors

suspend fun MainViewModel.processDeeplinks() {
        // Cancelling the previous job first keeps repeated calls from running two collectors at
        // once.
        inAppReviewJob?.cancel()
        inAppReviewJob = deeplinkManager.deeplinkFlow
            .onEach { processDeeplink(it) }
            .onEach { checkReadyToReview(it) }
            .catchErrors()
            .launchIn(viewModelScope)
        if (deeplinkManager.pendingLinks().isNotEmpty()) {
            breakChain()
        }
    }
