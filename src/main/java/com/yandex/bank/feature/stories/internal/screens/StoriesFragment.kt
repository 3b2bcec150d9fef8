/*
 * Hosts a stories screen: it builds its view binding by finding the error view, spinner and
 * stories component, connects button, close, DivKit and story-change callbacks to the view model,
 * and renders each view state. Click handlers read the current state through viewModel.getState()
 * and pass urls to handleDeeplink; the story button handlers report an analytics event first.
 * render pushes Content state into the stories component and shows the error view, spinner or
 * stories component depending on the state type. The view model is created from the screen params
 * returned by requireScreenParams.
 */
package com.yandex.bank.feature.stories.internal.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.requireScreenParams
import com.yandex.bank.core.stories.ChangeStoryReason
import com.yandex.bank.core.stories.StoriesComponentView
import com.yandex.bank.core.utils.dto.common.FailDataException
import com.yandex.bank.feature.stories.api.StoriesScreensParams
import com.yandex.bank.widgets.common.ErrorView
import resource.Resource
import resource.dataOrNull
import viewutils.ViewFinder
import com.yandex.bank.core.presentation.ColorState
import databinding.FragmentStoriesBinding
import viewstate.StoriesViewState
import ru.yandex.mobile.gasstations.R

internal class StoriesFragment(
    val viewModelProvider: StoriesViewModel.Factory,
) : BaseMvvmFragment<FragmentStoriesBinding, StoriesViewState, StoriesViewModel>(
    false,
    viewModelClass = StoriesViewModel::class.java,
) {

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): FragmentStoriesBinding {
        // Inflated without attaching to the container, because the fragment attaches the returned
        // root itself.
        val view = inflater.inflate(R.layout.bank_sdk_fragment_stories, container, false) as ViewGroup
        // missingId always holds the id being checked, so the exception names the first view not
        // found; for example, a layout without progress reports R.id.progress.
        var missingId = R.id.errorView
        val errorView = ViewFinder.findChildViewById(view, R.id.errorView) as ErrorView?
        if (errorView != null) {
            missingId = R.id.progress
            val progress = ViewFinder.findChildViewById(view, R.id.progress) as CircularProgressIndicator?
            if (progress != null) {
                val root = view as ConstraintLayout
                val storiesView = ViewFinder.findChildViewById(view, R.id.storiesView) as StoriesComponentView?
                if (storiesView != null) {
                    return FragmentStoriesBinding(root, errorView, progress, storiesView)
                }
                missingId = R.id.storiesView
            }
        }
        // Reached only when one of the three lookups returned null.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.errorView.setPrimaryButtonOnClickListener {
            viewModel.loadData()
        }

        // Does something only when the stories resource is an Error whose throwable is a
        // FailDataException with a non-null deeplink; any other state makes the click a no-op.
        binding.errorView.setSecondaryButtonClickListener {
            val stories = viewModel.getState().stories
            val errorView = (if (stories is Resource.Error) stories else null)?.throwable
            if (errorView is FailDataException) {
                errorView.deeplink()?.let {
                    viewModel.handleDeeplink(it)
                }
            }
        }

        binding.storiesView.setPrimaryButtonClickListener {
            val buttonData = viewModel.getSelectedImageStory()
                ?.buttons
                ?.primaryButton
                ?.url
            // When the selected story has no primary button url, nothing is reported and no
            // navigation happens.
            if (buttonData != null) {

                // stories_id falls back to an empty string when getStoryId returns null for the
                // current index.
                viewModel.analyticsReporter.eventReporter.reportEvent(
                    "stories.primary_button.click",
                    mapOf(
                        "stories_id" to (viewModel.getStoryId(viewModel.getState().storyIndex) ?: ""),
                        "stories_number" to viewModel.getState().storyIndex,
                        "url" to buttonData
                    )
                )
                viewModel.handleDeeplink(buttonData)
            }
        }

        binding.storiesView.setSecondaryButtonClickListener {
            val buttonData = viewModel.getSelectedImageStory()
                ?.buttons
                ?.secondaryButton
                ?.url
            // Same rules as the primary button: no url means no event and no deeplink.
            if (buttonData != null) {

                viewModel.analyticsReporter.eventReporter.reportEvent(
                    "stories.secondary_button.click",
                    mapOf(
                        "stories_id" to (viewModel.getStoryId(viewModel.getState().storyIndex) ?: ""),
                        "stories_number" to viewModel.getState().storyIndex,
                        "url" to buttonData,
                    )
                )
                viewModel.handleDeeplink(buttonData)
            }
        }

        // Reports that the previous story has ended, passes the new index to the view model, then
        // reports that the new story is shown; each ChangeStoryReason maps one-to-one to a close
        // reason and an open reason.
        binding.storiesView.setChangedStoryListener { storyIndex, reason ->
            val closeReason = when (reason) {
                ChangeStoryReason.TAP_TO_NEXT -> AppAnalyticsReporter.StoriesEndCloseReason.TAP_TO_NEXT
                ChangeStoryReason.TAP_TO_PREVIOUS -> AppAnalyticsReporter.StoriesEndCloseReason.TAP_TO_PREVIOUS
                ChangeStoryReason.TIME -> AppAnalyticsReporter.StoriesEndCloseReason.TIME
            }
            // State is read before onStorySelect is called, so this event takes its id and number
            // from the state held before the change.
            viewModel.analyticsReporter.eventReporter.reportEvent(
                "stories.end",
                mapOf(
                    "stories_id" to (viewModel.getStoryId(viewModel.getState().storyIndex) ?: ""),
                    "stories_number" to viewModel.getState().storyIndex,
                    "close_reason" to closeReason.originalValue,
                )
            )
            viewModel.onStorySelect(storyIndex)
            val openReason = when (reason) {
                ChangeStoryReason.TAP_TO_NEXT -> AppAnalyticsReporter.StoriesShownOpenReason.TAP_TO_NEXT
                ChangeStoryReason.TAP_TO_PREVIOUS -> AppAnalyticsReporter.StoriesShownOpenReason.TAP_TO_PREVIOUS
                ChangeStoryReason.TIME -> AppAnalyticsReporter.StoriesShownOpenReason.TIME
            }
            // Read after onStorySelect, so this event uses the state as it is after the selection.
            viewModel.analyticsReporter.eventReporter.reportEvent(
                "stories.shown",
                mapOf(
                    "stories_id" to (viewModel.getStoryId(viewModel.getState().storyIndex) ?: ""),
                    "stories_number" to viewModel.getState().storyIndex,
                    "status" to AppAnalyticsReporter.StoriesShownStatus.OK.originalValue,
                    "open_reason" to openReason.originalValue,
                )
            )
            // Preloads images for one story before and two after the new one; for index 3 the
            // range is 2..5. Nothing is preloaded while the stories resource has no data.
            viewModel.getState().stories.dataOrNull?.let { stories ->
                viewModel.preloadImages(
                    stories,
                    IntRange(storyIndex - 1, storyIndex + 2)
                )
            }
        }

        binding.storiesView.setDivkitActionHandler { url ->
            viewModel.handleDeeplink(url.toString())
        }

        binding.storiesView.setCloseButtonClickListener {
            viewModel.router.exit()
        }
    }

    override fun render(viewState: StoriesViewState) {
        if (viewState is StoriesViewState.Content) {
            with(binding.storiesView) {
                val newState = viewState.state
                // The show timer starts when the first stories arrive
                if (state.stories.isEmpty()) {
                    startTime = System.currentTimeMillis()
                }
                // Top padding is updated only when the insets change; null insets leave the
                // previous padding in place.
                if (state.insets != newState.insets) {
                    val insets = newState.insets
                    if (insets != null) {
                        val progressBar = binding.storyProgressBar
                        progressBar.setPadding(
                            progressBar.paddingLeft,
                            insets.top,
                            progressBar.paddingRight,
                            progressBar.paddingBottom
                        )
                    }
                }
                state = newState
                // isInvisible keeps the bar's layout space, and the bar is hidden for zero or one
                // story.
                binding.storyProgressBar.isInvisible = state.stories.size <= 1
                binding.closeButton.isVisible = state.showCloseButton
                applyState()
            }
            setPrimaryColorModel(ColorState(viewState.primaryColor))
        } else if (viewState != StoriesViewState.Loading && viewState is StoriesViewState.Error) {
            viewState.errorState?.let { binding.errorView.render(it) }
        }
        // The visibility of each of the three views is set from the state type alone, whichever
        // branch ran above.
        binding.errorView.isVisible = viewState is StoriesViewState.Error
        binding.progress.isVisible = viewState is StoriesViewState.Loading
        binding.storiesView.isVisible = viewState is StoriesViewState.Content
    }

    override fun createViewModel(): StoriesViewModel =
        viewModelProvider.create(requireScreenParams<StoriesScreensParams>())
}
