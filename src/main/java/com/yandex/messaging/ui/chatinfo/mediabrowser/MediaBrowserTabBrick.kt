/*
 * Shows one media browser tab as a paged list in a RecyclerView, built from a concat adapter
 * holding a top load-state adapter, the data adapter and a bottom load-state adapter. A
 * PagedLoader reports load states and pages back to this brick, and pages are merged into the data
 * adapter's separatedList, where contents mixes items with headers and positions holds the header
 * indices. On attach the loader is reloaded and the list is wired up. When search is enabled, tab
 * selection and query changes swap in a loader for the current query and reload it. Subclasses
 * supply the load-state adapters.
 */
package com.yandex.messaging.ui.chatinfo.mediabrowser

import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import brick.BrickBase
import com.yandex.dsl.views.ViewBindings
import com.yandex.messaging.paging.PagedLoader
import com.yandex.messaging.ui.chatinfo.mediabrowser.ui.MediaBrowserTab
import drawables.Drawables
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import listadapters.MediaBrowserConcatAdapter
import listadapters.add
import logging.YLog
import mediabrowser.MediaBrowserDataItem
import mediabrowserdata.PageStateAdapter
import mediabrowserdata.PagedLoaderFactory
import mediabrowserviewmodel.MediaBrowserTabViewModel
import reorderpins.DividerDecoration
import ru.yandex.mobile.gasstations.R
import screen.ScreenUi
import viewutils.ViewUtils

internal abstract class MediaBrowserTabBrick(
    private val ui: MediaBrowserTabUi,
    private val mediaBrowserDataAdapter: MediaBrowserAdapter,
    private val pagedLoaderFactory: PagedLoaderFactory<MediaBrowserDataItem>,
    private val viewModel: MediaBrowserTabViewModel,
    private val tab: MediaBrowserTab,
    setUpRecyclerView: Boolean
) : BrickBase(), PagedLoader.PagedLoaderListener<MediaBrowserDataItem>, MediaBrowserAdapter.Host {

    private val dividerItemDecoration: DividerDecoration by lazy {
        DividerDecoration(Drawables.getDrawable(ui.context, R.drawable.msg_divider_item))
    }

    private var savedLayoutState: Parcelable? = null

    /**
     * Created with a null query. emptyLoader keeps this same instance, so switchLoader returns to
     * it for a null query instead of creating another one.
     */
    private var currentLoader: PagedLoader<Long, *> = pagedLoaderFactory.create(null)
    private val emptyLoader: PagedLoader<Long, *> = currentLoader

    override val itemsSource: PagedLoader<Long, *> get() = currentLoader

    /**
     * The callbacks post visibility changes through ui.handler. INVISIBLE keeps the list's layout
     * while the skeleton is shown in its place.
     */
    private val initialPageStateAdapter: PageStateAdapter = createPageStateAdapter(
        isInitial = true,
        onRetry = { currentLoader.retry() },
        onSkeletonVisibilityChanged = { visible ->
            if (visible) {
                ui.handler.post {
                    ui.recyclerView.visibility = View.INVISIBLE
                }
            } else {
                ui.handler.post {
                    ui.recyclerView.visibility = View.VISIBLE
                }
            }
        }
    )
    private val pageStateAdapter: PageStateAdapter = createPageStateAdapter(
        isInitial = false,
        onRetry = { currentLoader.retry() },
        onSkeletonVisibilityChanged = null
    )

    /**
     * The order matters: the initial state sits above the data and the paging state below it, so
     * index itemCount - 1 is the bottom state row.
     */
    private val concatAdapter = MediaBrowserConcatAdapter().apply {
        add(initialPageStateAdapter)
        add(mediaBrowserDataAdapter)
        add(pageStateAdapter)
    }

    /**
     * setUpRecyclerView false leaves the layout manager and the divider decoration unset here.
     */
    init {
        if (setUpRecyclerView) {
            ui.recyclerView.apply {
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(dividerItemDecoration)
            }
        }
    }

    abstract fun createPageStateAdapter(
        isInitial: Boolean,
        onRetry: () -> Unit,
        onSkeletonVisibilityChanged: ((Boolean) -> Unit)?
    ): PageStateAdapter

    override fun onBrickAttach(savedInstanceState: Bundle?) {
        super.onBrickAttach(savedInstanceState)

        currentLoader.reload()
        currentLoader.setListener(this)
        // The saved scroll state is applied once and then cleared, so a later attach does not
        // reapply a stale state.
        savedLayoutState?.let { state ->
            ui.recyclerView.layoutManager?.onRestoreInstanceState(state)
        }
        savedLayoutState = null
        mediaBrowserDataAdapter.host = this
        ui.recyclerView.adapter = concatAdapter
        ui.recyclerView.setHasFixedSize(true)

        if (tab.searchEnabled) {
            // Each time this tab becomes selected, the current query is applied and the loader is
            // reloaded at once, without debounce.
            viewModel
                .tabSelectedFlow
                .filter { it == tab.ordinal }
                .map { viewModel.searchQueryFlow.value }
                .onEach(::switchLoader)
                .onEach {
                    currentLoader.reload()
                }
                .launchIn(brickScope())

            // switchLoader runs on every query change, while reload waits 500 ms after the last
            // change. For example, typing "a" then "ab" quickly creates and releases the "a"
            // loader, and only the "ab" loader is reloaded.
            viewModel.searchQueryFlow
                .filter { viewModel.tabSelectedFlow.value == tab.ordinal }
                .onEach(::switchLoader)
                .debounce(SEARCH_QUERY_DEBOUNCE_MS)
                .onEach {
                    currentLoader.reload()
                }
                .launchIn(brickScope())
        }
    }

    override fun onBrickDetach() {
        // The state is captured before the adapter is removed, so it reflects the list the user
        // saw.
        savedLayoutState = ui.recyclerView.layoutManager?.onSaveInstanceState()
        super.onBrickDetach()
        ui.recyclerView.adapter = null
        currentLoader.apply {
            listener = null
            release()
        }
    }

    /**
     * A non-null query creates a new loader on every call, and a null query maps to emptyLoader.
     * The loader is not reloaded here; both callers reload it afterwards.
     */
    private fun switchLoader(query: String?) {
        val loader = query?.let { pagedLoaderFactory.create(query) }
            ?: emptyLoader

        // The old loader loses its listener and is released before being replaced, so it stops
        // sending callbacks to this brick.
        if (currentLoader != loader) {
            currentLoader.apply {
                listener = null
                release()
            }

            currentLoader = loader
            loader.setListener(this)
        }
    }

    fun updateContentVisibility() {
        with (ui) {
            // itemCount includes rows from both state adapters, so a placeholder appears only when
            // all three adapters are empty. The search-empty screen wins when search is enabled
            // and a query is set.
            if (concatAdapter.itemCount == 0) {
                if (tab.searchEnabled && viewModel.searchQueryFlow.value != null) {
                    ViewUtils.show(searchEmptyScreen, true)
                    ViewUtils.hide(noDataScreen, true)
                } else {
                    ViewUtils.show(noDataScreen, true)
                    ViewUtils.hide(searchEmptyScreen, true)
                }
            } else {
                ViewUtils.hide(noDataScreen, true)
                ViewUtils.hide(searchEmptyScreen, true)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The vertical margin is reapplied because dimension resources can differ per
        // configuration.
        ViewBindings.setDimen(ui.noDataScreen, R.dimen.media_browser_tech_screen_margin_vertical)
    }

    final override fun getScreenUi(): ScreenUi = ui

    final override fun onLoadStateChanged(loadType: PagedLoader.LoadType, loadState: PagedLoader.LoadState) {
        when (loadType) {
            PagedLoader.LoadType.INIT -> initialPageStateAdapter.setLoadState(loadState)

            PagedLoader.LoadType.APPEND -> {
                // This is checked before setLoadState changes the row count. If the list was
                // already at the bottom when an append fails, it scrolls to the last row, which is
                // the bottom state row.
                val scrollToEnd = !ui.recyclerView.canScrollVertically(1)
                pageStateAdapter.setLoadState(loadState)
                if (loadState == PagedLoader.LoadState.ERROR && scrollToEnd) {
                    ui.recyclerView.scrollToPosition(concatAdapter.itemCount - 1)
                }
            }

            PagedLoader.LoadType.PREPEND -> {}
        }
        updateContentVisibility()
    }

    final override fun onPageLoaded(items: List<MediaBrowserDataItem>?, loadType: PagedLoader.LoadType, page: List<MediaBrowserDataItem>) {
        // INIT replaces everything with the full items list, APPEND adds only the new page, and
        // PREPEND rebuilds the top of the list.
        val state = mediaBrowserDataAdapter.separatedList
        when (loadType) {
            PagedLoader.LoadType.INIT -> {
                state.contents.clear()
                state.positions.clear()
                state.append(items)
            }
            PagedLoader.LoadType.APPEND -> {
                state.append(page)
            }
            PagedLoader.LoadType.PREPEND -> if (page.isNotEmpty()) {
                // Drop the current top header, it is rebuilt against the prepended page
                if (state.positions.contains(0)) {
                    state.contents.removeAt(0)
                    state.positions.remove(0)
                    for (i in state.positions.indices) {
                        state.positions[i] = state.positions[i] - 1
                    }
                }

                // This is the header to place above the page's first item, or null if none is
                // needed.
                val headerAtTop = state.headerFactory(null, page.first())
                // itemsBefore is the page with its own headers interleaved, and headersBefore
                // holds those headers' indices relative to the page.
                val (itemsBefore, headersBefore) = state.split(page)

                state.positions.contains(0)
                YLog.i()
                // This is a header between the page's last item and the old first entry, or null
                // when contents is empty or no header is needed.
                val headerToUpdate = if (state.contents.isNotEmpty()) {
                    state.headerFactory(page.lastOrNull(), state.contents.first())
                } else {
                    null
                }

                val headerUpdatePositionShift = if (headerToUpdate != null) 1 else 0
                val headersAtTopCount = if (headerAtTop != null) 1 else 0
                // Example: five entries in itemsBefore, plus a top header and a bridging header,
                // give a shift of 7. The final layout is the top header at 0, the page at 1..5,
                // the bridging header at 6 and the old entries from 7 on.
                val positionShiftBy = itemsBefore.size + headersAtTopCount + headerUpdatePositionShift

                for (i in state.positions.indices) {
                    state.positions[i] = state.positions[i] + positionShiftBy
                }
                if (headerToUpdate != null) {
                    state.contents.add(0, headerToUpdate)
                    state.positions.add(0, itemsBefore.size + headersAtTopCount)
                }

                // The page-relative header indices are shifted past the top header, which is
                // inserted last at index 0.
                for (i in headersBefore.indices) {
                    headersBefore[i] = headersBefore[i] + headersAtTopCount
                }
                state.positions.addAll(0, headersBefore)
                state.contents.addAll(0, itemsBefore)

                if (headerAtTop != null) {
                    state.contents.add(0, headerAtTop)
                    state.positions.add(0)
                }
            }
        }
        // The merged contents are handed to the data adapter's item holder, together with the
        // adapter itself.
        mediaBrowserDataAdapter.items.update(state.contents, mediaBrowserDataAdapter)
        updateContentVisibility()
    }

    private companion object {
        const val SEARCH_QUERY_DEBOUNCE_MS = 500L
    }
}
