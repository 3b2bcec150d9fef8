/*
 * Drives the in-app review prompt when the view model is created. It subscribes to the delegate's
 * state stream and also starts the review flow request, whose completed task goes to the
 * delegate's onReviewFlowRequested. A Shown or Failed state then writes a preference through the
 * rating manager's storage, reports an event through the logger and leaves the screen with
 * router.exit. The collection runs in viewModelScope, so it stops when the view model is cleared.
 */
package ru.yandex.mobile.gasstations.view.appreview

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import logging.ILogger as Logger
import navigation.Router
import review.ReviewManagerDelegate
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.viewmodel.BaseViewModel
import smartrating.SmartRatingManager

internal class AppReviewViewModel(
    private val router: Router,
    private val smartRatingManager: SmartRatingManager,
    private val reviewManagerDelegate: ReviewManagerDelegate,
    private val logger: Logger,
) : BaseViewModel() {

    init {
        // viewModelScope dispatches on Main.immediate, so when called on the main thread,
        // collection starts before the request below is issued.
        viewModelScope.launch {
            // Any failure of the collection, cancellation included, is swallowed
            runCatching {
                reviewManagerDelegate.stateFlow
                    .onEach { state ->
                        when (state) {
                            // Stores false under KEY_IS_ENABLED and reports Show; apply writes the
                            // preference asynchronously.
                            ReviewManagerDelegate.State.Shown -> {
                                smartRatingManager.storage.preferences.edit()
                                    .putBoolean("KEY_IS_ENABLED", false).apply()
                                logger.reportEvent(
                                    Constants.Event.OpenedFeatures.rawValue,
                                    mapOf(Constants.OpenedFeaturesEvent.InAppReview.name to Constants.EventKey.Show.rawValue)
                                )
                                router.exit()
                            }
                            // On failure, stores the current time under KEY_LAST_ATTEMPT_TIME and
                            // reports Error, then exits just as Shown does.
                            ReviewManagerDelegate.State.Failed -> {
                                val currentTimeMillis = System.currentTimeMillis()
                                smartRatingManager.storage.preferences.edit()
                                    .putLong("KEY_LAST_ATTEMPT_TIME", currentTimeMillis).apply()
                                logger.reportEvent(
                                    Constants.Event.OpenedFeatures.rawValue,
                                    mapOf(Constants.OpenedFeaturesEvent.InAppReview.name to Constants.EventKey.Error.rawValue)
                                )
                                router.exit()
                            }
                            else -> Unit
                        }
                    }
                    .onCompletion { }
                    .catch { }
                    .collect()
            }
        }
        // The completion listener runs on both success and failure, so the delegate receives the
        // task either way.
        reviewManagerDelegate.reviewManager.requestReviewFlow()
            .addOnCompleteListener { task -> reviewManagerDelegate.onReviewFlowRequested(task) }
    }
}
