/*
 * Tracks which story and page the full-screen viewer shows, starting from a StoryConfig. Init
 * picks the tapped story. selectStory moves to a valid index and publishes it, while an index past
 * the end republishes the current page instead. Factory passes the config in, since the
 * constructor needs it.
 */
package ru.elranor.android.sdk.navigator.view.views.stories

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import items.StoryListItem
import recycler.ListItem
import ru.elranor.viewmodel.BaseViewModel

class StoriesViewModel(private val config: StoryConfig) : BaseViewModel() {

    val storiesLiveData = MutableLiveData<List<ListItem>>(config.stories.map(::StoryListItem))

    val selectedStoryIndex = MutableLiveData<Int>()

    val pageLiveData = MutableLiveData<String?>()

    val initialStoryIndex = MutableLiveData<Int>()

    var storyIndex = 0

    /**
     * Never changed here; callers set it before calling updatePage.
     */
    var pageIndex = 0

    init {
        // The tapped story is found by its id (stories may have no preview). With no match,
        // storyIndex stays 0 and initialStoryIndex never gets a value.
        config.stories.indexOfFirst { it.storyId == config.selected.storyId }.takeIf { it > -1 }
            ?.let { selectedIndex ->
                storyIndex = selectedIndex
                initialStoryIndex.value = selectedIndex
            }
    }

    fun updatePage() {
        // Out-of-range indexes give null, e.g. pageIndex 3 on a two-page story.
        pageLiveData.value = config.stories.getOrNull(storyIndex)?.pages?.getOrNull(pageIndex)
    }

    fun selectStory(index: Int) {
        // A negative index matches neither branch and is ignored.
        if (config.stories.getOrNull(index) != null) {
            storyIndex = index
            selectedStoryIndex.value = index
        } else if (index >= config.stories.size) updatePage()
    }

    class Factory(private val config: StoryConfig) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return StoriesViewModel(config) as T
        }
    }

}
