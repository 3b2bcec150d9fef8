/*
 * Runs the thread list screen. On construction it sets up the recycler view with the adapter,
 * layout manager, decorations and its own view pool, binds the toolbar and audio player bricks
 * into their slots, and publishes the recycler view through timelineInvalidator. On attach it
 * reports the opening and logs the shown view, then starts two flows in brickScope: thread list
 * updates go into the adapter's data source with the scroll position kept, and the can-show flag
 * toggles the zero screen view. On detach it reports the closing, clears the decoration cache, and
 * releases and drops every cached chat dependency. ThreadListReporter holds state across these
 * calls, so onOpened must come before the updates and onClosed resets it.
 */
package com.yandex.messaging.ui.threadlist

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import audio.AudioPlayerBrick
import availability.CanShowThreadListUseCase
import bricks.BrickBase
import com.yandex.messaging.domain.threads.GetThreadListUseCase
import com.yandex.messaging.internal.auth.RegistrationController
import javax.inject.Inject
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import logging.ViewShownLogger
import recycling.TimelineViewPool
import threadlist.ChatDependenciesProvider
import threadlist.ScrollFrameRateReporter
import threadlist.ThreadListAdapter
import threadlist.ThreadListArguments
import threadlist.ThreadListToolbarBrick
import threadlist.TimelineDecorations
import usecase.asFlow
import values.SettableValue
import views.hide
import views.show

class ThreadListBrick @Inject constructor(
    activity: Activity,
    override val ui: ThreadListUi,
    threadListAdapter: ThreadListAdapter,
    threadListReporter: ThreadListReporter,
    getThreadListUseCase: GetThreadListUseCase,
    toooolbarBrick: ThreadListToolbarBrick,
    private val registrationController: RegistrationController,
    private val arguments: ThreadListArguments,
    private val viewShownLogger: ViewShownLogger,
    scrollFrameRateReporter: ScrollFrameRateReporter,
    private val timelineDecorations: TimelineDecorations,
    audioPlayerBrick: AudioPlayerBrick,
    private val canShowThreadListUseCase: CanShowThreadListUseCase,
    private val chatDependenciesProvider: ChatDependenciesProvider,
    timelineInvalidator: SettableValue<RecyclerView>
) : BrickBase() {
    private val threadListAdapter: ThreadListAdapter = threadListAdapter
    private val threadListReporter: ThreadListReporter = threadListReporter
    private val getThreadListUseCase: GetThreadListUseCase = getThreadListUseCase
    /**
     * Created once per brick and shared with the recycler view in init; the update flow in
     * onBrickAttach reads and restores positions through this same instance.
     */
    val layoutManager: LinearLayoutManager = LinearLayoutManager(activity).apply {
        s0 = true
    }

    init {
        ui.recyclerView.run {
            clipChildren = false
            layoutManager = this@ThreadListBrick.layoutManager
            adapter = threadListAdapter
            addItemDecoration(this@ThreadListBrick.timelineDecorations)
            setRecycledViewPool(TimelineViewPool())
            // The same timelineDecorations object is both an item decoration and a scroll
            // listener, so it sees drawing and scrolling; its cache is cleared in onBrickDetach.
            addOnScrollListener(this@ThreadListBrick.timelineDecorations)
        }

        ui.toolbarSlot.bind(toooolbarBrick)
        ui.audioPlayerSlot.bind(audioPlayerBrick)

        scrollFrameRateReporter.attach(ui.recyclerView)

        timelineInvalidator.value = ui.recyclerView
    }

    /**
     * The reporter runs first so the closed event still carries the last thread count; each chat
     * dependency is released before the map is emptied, so none is dropped unreleased.
     */
    override fun onBrickDetach() {
        super.onBrickDetach()
        threadListReporter.onClosed()
        timelineDecorations.cache.clear()
        chatDependenciesProvider.dependencies.values.forEach { it.release() }
        chatDependenciesProvider.dependencies.clear()
    }

    override fun onBrickAttach(savedInstanceState: Bundle?) {
        super.onBrickAttach(savedInstanceState)
        // This has to run before the update flow starts, because reportOnUpdate relies on the open
        // params and the metric that onOpened sets.
        threadListReporter.onOpened(arguments)
        viewShownLogger.log(ui.getContentView(), "chatlist", null)

        getThreadListUseCase.asFlow()
            .onEach { threadList ->
                threadListReporter.reportOnUpdate(threadList)
                // The position and its view's offset are read before the data source changes; when
                // T finds no view, the offset falls back to 0.
                val firstVisiblePosition = layoutManager.G1()
                val view = layoutManager.T(firstVisiblePosition)
                val firstVisibleOffset = if (view != null) {
                    view.top - layoutManager.t0(view)
                } else {
                    0
                }
                // Restores the scroll position after the adapter update below.
                val restoreScrollPosition = {
                    layoutManager.X1(firstVisiblePosition, firstVisibleOffset)
                }
                // The list is swapped before notifyDataSetChanged so the adapter rebinds against
                // the new data.
                threadListAdapter.dataSource.threadList = threadList
                threadListAdapter.notifyDataSetChanged()
                restoreScrollPosition()
            }
            .launchIn(brickScope)

        // The zero screen is shown only after its stub has been inflated, so an uninflated stub is
        // left alone while the flag is true.
        canShowThreadListUseCase.asFlow()
            .onEach { canShow ->
                if (!canShow) {
                    ui.zeroScreenView.hide(false)
                } else if (ui.zeroScreenStub.parent == null) {
                    // A stub without a parent has already been inflated.
                    ui.zeroScreenView.show(true)
                }
            }
            .launchIn(brickScope)

        registrationController.checkRegistration()
    }

    /**
     * This is the same inflated-stub check as in the can-show flow, so constraints are reapplied
     * only to a zero screen view that exists.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (ui.zeroScreenStub.parent == null) {
            ui.applyZeroScreenConstraints(ui.zeroScreenView)
        }
    }
}
