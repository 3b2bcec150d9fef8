/*
 * Tracks the current page of a story and advances it automatically with a java.util.Timer.
 * resumeTimer schedules a ProgressTask that reports progress, which is published with the current
 * page index and triggers a move to the next page at 100. switchPage moves the index when the
 * target page exists; past either end it raises nextEvent or previousEvent instead. story must be
 * set before any page can be found.
 */
package ru.elranor.android.sdk.navigator.view.views.stories.story

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.util.Timer
import kotlinx.coroutines.launch
import ru.elranor.android.sdk.navigator.models.data.PlusStory
import ru.elranor.viewmodel.BaseViewModel
import storytimer.ProgressTask
import storytimer.TimerState

internal class StoryViewModel : BaseViewModel() {

    var story: PlusStory? = null

    @Volatile
    var pageIndex: Int = 0

    val timerState = TimerState()

    val currentPageUrl = MutableLiveData<String>()

    val progressEvent = MutableLiveData<Pair<Int, Int>>()
    val nextEvent = MutableLiveData<Unit?>()
    val previousEvent = MutableLiveData<Unit?>()
    val pageEvent = MutableLiveData<Int>()

    fun resumeTimer() {
        timerState.timer?.cancel()

        val startTime = System.currentTimeMillis()
        // Only the unfinished share of the duration remains, e.g. duration 5000 and progress 40
        // give 5000 * 0.6 = 3000.
        val time = timerState.duration * ((100 - timerState.progress).toFloat() / 100)
        val start = 100 - timerState.progress
        val tick = timerState.progress

        Timer(false).also {
            // The task first runs at once and then every 2 ms.
            it.scheduleAtFixedRate(
                ProgressTask(
                    timerState,
                    startTime,
                    time,
                    start,
                    tick,
                ) { progress ->
                    viewModelScope.launch {
                        // Any exception from the writes or the page switch is caught and dropped.
                        runCatching {
                            progressEvent.value = pageIndex to progress
                            if (progress >= 100) switchPage(Direction.Next)
                        }
                    }
                },
                0,
                2
            )
            timerState.timer = it
        }
    }

    fun switchPage(direction: Direction) {
        // Reset first, so the timer stops even when the switch leaves the story.
        timerState.reset()
        val pageIndex = if (direction == Direction.Next) this.pageIndex + 1 else this.pageIndex - 1
        val page = story?.pages?.getOrNull(pageIndex)

        if (page != null) {
            // Example: on page 2 of 5, Next publishes (2, 100) for the page being left, then sets
            // the index to 3.
            progressEvent.value = this.pageIndex to (if (direction == Direction.Next) 100 else 0)
            this.pageIndex = pageIndex
            pageEvent.postValue(pageIndex)
            currentPageUrl.value = page
            resumeTimer()
        } else when (direction) {
            // Reached for Prev on the first page, Next on the last page, or when story or its
            // pages are null.
            Direction.Prev -> previousEvent.value = Unit
            else -> nextEvent.value = Unit
        }
    }

    override fun onDestroyed() {
        timerState.reset()
    }

    enum class Direction {
        Prev, Next
    }

}
