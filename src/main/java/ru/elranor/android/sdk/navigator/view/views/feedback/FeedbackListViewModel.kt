/*
 * Loads a station's feedback messages page by page from ClientApi and publishes them as list items
 * through feedbacks. Construction starts page 0 at once. Each loadPage cancels any running load
 * and sets loading. On success it records the page number and hasNext, which
 * PaginationScrollListener reads to decide whether to request more.
 */
package ru.elranor.android.sdk.navigator.view.views.feedback

import recycler.ListItem
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import common.FeedbackErrorItem
import ru.elranor.android.sdk.navigator.di.SdkComponent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mappers.toListItem
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.Station
import ru.elranor.android.sdk.navigator.models.data.StationFeedback
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.viewmodel.BaseViewModel
import viewholders.FeedbackLoadingItem

internal class FeedbackListViewModel(
    private val station: Station
) : BaseViewModel() {

    /**
     * Casts the SDK component to SdkComponent to reach ClientApi. Any other component type throws
     * here, during view model creation.
     */
    private val clientApi: ClientApi = (TankerSdk.sdkComponent as SdkComponent).clientApi
    private var loadJob: Job? = null

    override fun onCleared() {
        super.onCleared()
        loadJob?.cancel()
    }

    private val items = arrayListOf<StationFeedback.Message>()
    val feedbacks = MutableLiveData<List<ListItem>>()
    /**
     * Stays -1 until a page succeeds, and the scroll listener asks for nothing while it does.
     */
    var page: Int = -1
    var loading: Boolean = false
    var hasNext: Boolean = false

    init {
        loadPage(0)
    }

    fun loadPage(page: Int) {
        // Cancelling first means only the latest request keeps running, so a retry or next-page
        // call replaces a load still in flight.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            loading = true

            runCatching {
                if (page == 0) {
                    // Three loading placeholders fill the list while the first page is fetched.
                    this@FeedbackListViewModel.feedbacks.value = listOf(FeedbackLoadingItem(), FeedbackLoadingItem(),FeedbackLoadingItem())
                }
                // A null station id throws inside runCatching, so it ends in onFailure. On page 0
                // that shows the error item.
                clientApi.getFeedbacks(station.id!!, page)
            }.onSuccess { paging ->
                this@FeedbackListViewModel.page = page
                hasNext = paging.next

                // A null or empty later page leaves the shown list as is, while an empty first page
                // replaces the placeholders. Items build up across pages and the whole list is
                // mapped again each time.
                paging.items.orEmpty().takeIf { it.isNotEmpty() || page == 0 }?.let { items ->
                    val feedbackItems = items.toMutableList()
                    this@FeedbackListViewModel.items.addAll(feedbackItems)
                    this@FeedbackListViewModel.feedbacks.value = this@FeedbackListViewModel.items.map { it.toListItem() }
                }
            }.onFailure { error ->
                if (error !is CancellationException && page == 0) {
                    this@FeedbackListViewModel.feedbacks.value = listOf(FeedbackErrorItem())
                }
            }

            loading = false
        }
    }

    /**
     * Needed because the view model takes a constructor argument. modelClass is ignored, and the
     * cast assumes a FeedbackListViewModel was requested.
     */
    class Factory(
        private val station: Station,
    ) : ViewModelProvider.Factory {

        @kotlin.Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return FeedbackListViewModel(
                station = station
            ) as T
        }
    }

}
