/*
 * Drives the stories screen: building the view model starts loading stories through the
 * interactor, and the result goes into shared state that moves from Loading to Success or Error
 * before being mapped to a view state. On success, the images of image stories are preloaded and
 * an agreement click callback is attached. That callback reports an analytics event and then
 * resolves the clicked link as a deeplink. The selected story index, set by onStorySelect, is read
 * by the lookup and analytics methods.
 */
package com.yandex.bank.feature.stories.internal.screens

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.preloadImage
import com.yandex.bank.feature.stories.api.StoriesScreensParams
import com.yandex.bank.feature.stories.internal.StoriesInteractor
import deeplinks.DeeplinkResolver
import kotlinx.coroutines.launch
import logging.Logger
import navigation.Router
import resource.Resource
import resource.dataOrNull
import storiesmodel.StoriesResponse
import storiesmodel.Story
import storiesui.StoriesStateMapper
import storiesui.StoriesViewStateMapperImpl
import viewstate.StoriesViewState

@SuppressLint("StaticFieldLeak")
internal class StoriesViewModel(
    private val params: StoriesScreensParams,
    mapper: StoriesStateMapper,
    private val storiesInteractor: StoriesInteractor,
    private val storiesDeeplinkResolver: DeeplinkResolver,
    private val context: Context,
    val router: Router,
    val analyticsReporter: AppAnalyticsReporter
) : BaseViewModel<StoriesViewState, StoriesState>(
    initialStateProvider = { StoriesState() },
    viewStateMapper = StoriesViewStateMapperImpl(mapper)
) {
    interface Factory {
        fun create(params: StoriesScreensParams): StoriesViewModel
    }

    init {
        // Loading begins as soon as the view model is built, so no separate call is needed to
        // fetch stories.
        loadData()
    }

    fun preloadImages(storiesResponse: StoriesResponse, range: IntRange) {
        // Returns without work when the response has no story list; indexes outside the list give
        // null from getOrNull and are skipped, as are stories that are not image stories.
        val stories = storiesResponse.stories ?: return

        for (i in range) {
            val story = stories.getOrNull(i)
            if (story is Story.ImageStory) {
                preloadImage(story.imageModel, context)
            }
        }
    }

    fun getSelectedImageStory(): Story.ImageStory? {
        // Null when stories are not loaded yet, when storyIndex lies outside the list, or when the
        // story there is not an image story.
        val stories = state.stories.dataOrNull?.stories ?: return null
        return stories.getOrNull(state.storyIndex) as? Story.ImageStory
    }

    fun getStoryId(index: Int) = state.stories.dataOrNull?.stories?.getOrNull(index)?.id

    fun handleDeeplink(action: String): Boolean {
        val result = storiesDeeplinkResolver.resolve(action)
        // A false result from the resolver is only logged and is still returned to the caller.
        if (!result) {
            Logger.log("Can't handle action", details = "action=$action")
        }
        return result
    }

    fun loadData() {
        // Resets to Loading and copies showCloseButton from the params before the request, so a
        // repeated call also shows the loading state.
        updateState { copy(stories = Resource.Loading(), showCloseButton = params.showCloseButton) }
        viewModelScope.launch {
            storiesInteractor.loadStories(params.storiesId, params.source)
                .onSuccess { storiesResponse ->
                    preloadImages(storiesResponse, 0..(storiesResponse.stories?.size ?: 0))
                    updateState {
                        copy(
                            stories = Resource.Success(storiesResponse, false),
                            agreementClickCallback = this@StoriesViewModel::openAgreement
                        )
                    }
                }.onFailure {
                    updateState { copy(stories = Resource.Error(it)) }
                }
        }
    }

    private fun openAgreement(url: String) {
        val index = state.storyIndex
        val attributes = LinkedHashMap<String, Any>()
        // An empty string stands in for the id when no story exists at the current index, so the
        // event is still sent.
        attributes["stories_id"] = getStoryId(index) ?: ""
        attributes["stories_number"] = index
        attributes["url"] = url
        analyticsReporter.metricaReporter.reportEvent("stories.agreement.click", attributes)
        // The link is resolved after the event is reported; a failed resolve is logged by
        // handleDeeplink and its result is dropped here.
        handleDeeplink(url)
    }

    fun onStorySelect(index: Int) {
        // Only the index is stored; getSelectedImageStory and openAgreement read it later.
        updateState { copy(storyIndex = index) }
    }
}
