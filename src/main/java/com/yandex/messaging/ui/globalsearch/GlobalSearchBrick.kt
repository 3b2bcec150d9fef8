/*
 * Drives a global search screen: it wires the input field, buttons and a sectioned results list,
 * and turns each query change into a delayed subscription to a search observable. Typing, the
 * clear button and the search button all go through onQueryChanged, which closes the open session
 * and cancels pending callbacks. For a blank query it then restores recents and user suggestions;
 * otherwise it shows loading and posts the search. Results come back through an inner listener
 * that fills the chat, contact and message adapters and sets which views are visible. Sessions,
 * delayed callbacks and the draw listener are released on detach.
 */
package com.yandex.messaging.ui.globalsearch

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.yandex.dsl.views.onClick
import com.yandex.messaging.Analytics
import com.yandex.messaging.domain.GetUserSuggestUseCase
import com.yandex.messaging.internal.entities.ChatNamespaces
import com.yandex.messaging.internal.auth.RegistrationController
import com.yandex.messaging.internal.authorized.AuthorizedComponent
import com.yandex.messaging.internal.search.GlobalSearchItem
import com.yandex.messaging.internal.search.GlobalSearchObservable
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.sdk.MessengerConfiguration
import experiments.ExperimentConfig
import searchui.GlobalSearchUi
import searchui.SearchTracer
import searchadapter.DividerDecoration
import searchadapter.GlobalSearchMultiAdapter
import searchadapter.SectionDecoration
import logging.ViewShownLogger
import extensions.isExperimentalBuild
import androidx.lifecycle.lifecycleScope
import usecases.getRecentResultsFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import searchresults.SearchResults
import typeface.TypefaceProvider
import recentsearch.RecentResultsUseCase
import logging.ErrorLogger
import threads.ThreadsFeatureConfig
import viewextensions.lifecycleOwner
import brick.BrickBase
import configuration.isFrontEnd
import screen.ScreenUi
import ru.yandex.mobile.gasstations.R

class GlobalSearchBrick(
    private val ui: GlobalSearchUi,
    activity: Activity,
    private val router: Router,
    private val registrationController: RegistrationController,
    private val globalSearchObservable: GlobalSearchObservable,
    private val multiAdapter: GlobalSearchMultiAdapter,
    private val typefaceProvider: TypefaceProvider,
    private val analytics: Analytics,
    private val getUserSuggestUseCase: GetUserSuggestUseCase,
    private val getRecentGlobalSearchResults: RecentResultsUseCase,
    private val messagingConfiguration: MessengerConfiguration,
    private val experimentConfig: ExperimentConfig,
    private val threadsFeatureConfig: ThreadsFeatureConfig,
    viewShownLogger: ViewShownLogger
) : BrickBase() {

    /**
     * Receives results or failure for the session opened in onQueryChanged; a fresh instance is
     * created for each subscription.
     */
    private inner class SearchResultsListener : GlobalSearchObservable.Listener {
        override fun onSearchResults(results: SearchResults) {
            showResults(
                results.chats,
                results.contacts,
                results.messages,
                results.tracer
            )
        }

        /**
         * Exactly one of the four state views is left visible, here the error view.
         */
        override fun onError() {
            ui.emptyResultsView.visibility = View.GONE
            ui.resultsView.visibility = View.GONE
            ui.errorView.visibility = View.VISIBLE
            ui.loadingView.visibility = View.GONE
        }
    }

    private inner class DrawTimeListener : ViewTreeObserver.OnDrawListener {

        /**
         * Set by showResults and consumed by the next draw, so each tracer is reported at most
         * once; a null tracer (blank query) reports nothing.
         */
        var pendingMeasurement: SearchTracer? = null

        override fun onDraw() {
            // Most frames have no pending tracer and return here without reporting.
            val measurement = pendingMeasurement ?: return
            measurement.stage(7)
            val params = measurement.params()
            analytics.reportEvent("time2search", params)
            // Cleared after reporting so later redraws of the same results do not send a second
            // event.
            pendingMeasurement = null
        }

    }

    private val drawListener = DrawTimeListener()

    /**
     * Runs the delayed search on the main thread; clearing its queue is how an older pending
     * search is cancelled.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Holds the only open search subscription; closing it before replacing it keeps earlier
     * queries from delivering results.
     */
    private var searchSession: AuthorizedComponent.SearchSession? = null

    init {
        viewShownLogger.log(ui.rootView, "global_search", null)
        ui.searchButton.onClick {
            // Re-runs the current text as a query, which restarts the delay and the subscription
            // even when the text has not changed.
            onQueryChanged(ui.searchInput.text.toString())
        }

        ui.resultsView.apply {
            layoutManager = LinearLayoutManager(activity).apply {
                orientation = LinearLayoutManager.VERTICAL
                recycleChildrenOnDetach = true
            }
            adapter = multiAdapter
            addItemDecoration(DividerDecoration(activity))
            addItemDecoration(SectionDecoration(activity, typefaceProvider))
        }


        ui.backButton.onClick {
            router.back()
        }
        ui.searchInput.apply {
            setOnBackClickListener {
                router.back()
            }
            addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // onQueryChanged runs in a coroutine on the input view's lifecycle scope
                    // rather than directly inside the watcher callback.
                    ui.searchInput.lifecycleOwner.lifecycleScope.launch {
                        onQueryChanged(s.toString())
                    }
                }

                override fun afterTextChanged(s: Editable) = Unit

            })
            setHint(R.string.messenger_global_search_hint_text)
        }

        ui.clearButton.onClick {
            // Setting empty text fires the text watcher, so clearing goes through the blank-query
            // branch of onQueryChanged.
            ui.searchInput.setText("")
        }
    }

    override fun onBrickDetach() {
        super.onBrickDetach()
        ui.resultsView.viewTreeObserver.removeOnDrawListener(drawListener)
        // Drops a search posted but not yet started, so it cannot subscribe after detach.
        mainHandler.removeCallbacksAndMessages(null)
        searchSession?.close()
        searchSession = null
    }

    private fun loadUserSuggestions() {
        // Only the front-end configuration fetches suggestions; otherwise the list is emptied so
        // stale suggestions do not remain.
        if (messagingConfiguration.isFrontEnd()) {
            brickScope().launch {
                val userSuggestions = getUserSuggestUseCase(GetUserSuggestUseCase.Source.Search).toTypedArray()
                multiAdapter.setUserSuggestions(userSuggestions)
                // Scrolls to the top so suggestions loaded into the list are in view.
                ui.resultsView.scrollToPosition(0)
            }
        } else {
            multiAdapter.setUserSuggestions(arrayOf())
        }
    }

    private fun showResults(
        chats: List<GlobalSearchItem>,
        contacts: List<GlobalSearchItem>,
        messages: List<GlobalSearchItem>,
        tracer: SearchTracer?
    ) {
        ErrorLogger.checkThread()
        ErrorLogger.checkThread()
        ErrorLogger.checkThread()
        // The tracer marks stages 6 and 7 (draw) in turn; the draw listener only sees it after it
        // is stored below.
        tracer?.stage(6)
        ui.errorView.visibility = View.GONE

        // With threads disabled, items that are not MessageItem and messages whose id is a thread
        // are dropped before the emptiness check.
        val onlyValidMessages = if (threadsFeatureConfig.isEnabled) {
            messages
        } else {
            messages
                .filterIsInstance<GlobalSearchItem.MessageItem>()
                .filterNot { ChatNamespaces.isThread(it.id) }
        }

        val isEmpty = chats.isEmpty() && contacts.isEmpty() && onlyValidMessages.isEmpty()
        // The empty view appears only for a non-blank query; a blank query with no results keeps
        // the list visible for recents and suggestions.
        if (ui.searchInput.text.isNotBlank() && isEmpty) {
            ui.resultsView.visibility = View.GONE
            ui.emptyResultsView.visibility = View.VISIBLE
        } else {
            ui.resultsView.visibility = View.VISIBLE
            ui.emptyResultsView.visibility = View.GONE
        }
        // The clear button was hidden when the search started and returns only while text remains.
        ui.clearButton.isVisible = ui.searchInput.text.isNotBlank()
        ui.loadingView.visibility = View.GONE

        drawListener.pendingMeasurement = tracer

        multiAdapter.chatsAdapter.setResults(chats)
        multiAdapter.contactsAdapter.setResults(contacts)
        multiAdapter.messagesAdapter.setResults(messages)
        if (experimentConfig.isExperimentalBuild) {
            // In experimental builds a single spacer item is added to the placeholder adapter
            // while the query is non-blank.
            multiAdapter.placeholderAdapter.setResults(
                    if (ui.searchInput.text.isNotBlank()) {
                        listOf(GlobalSearchItem.SpacerItem)
                    } else {
                        listOf()
                    }
            )
        }
    }

    override fun onBrickAttach() {
        super.onBrickAttach()
        // Added on attach and removed on detach, so timing is only reported while the brick is
        // attached.
        ui.resultsView.viewTreeObserver.addOnDrawListener(drawListener)
        ui.searchInput.requestFocus()
        loadUserSuggestions()
        // Collected in the brick scope, so each update to recent results replaces the recents
        // section until that scope ends.
        getRecentGlobalSearchResults.getRecentResultsFlow()
                .onEach { recentItems -> multiAdapter.recentsAdapter.setResults(recentItems) }
                .launchIn(brickScope())
    }

    override fun getScreenUi(): ScreenUi {
        return ui
    }

    private companion object {

        /**
         * Declared as an extension in the companion, so it reaches the brick's private members;
         * every query path funnels through it.
         */
        fun GlobalSearchBrick.onQueryChanged(query: String) {
            // Changes arriving while detached are ignored, so no session is opened without a later
            // detach to close it.
            if (brickState.isAttached) {
                searchSession?.close()
                searchSession = null

                mainHandler.removeCallbacksAndMessages(null)

                if (query.isBlank()) {
                    showResults(emptyList(), emptyList(), emptyList(), null)
                    val recentsAdapter = multiAdapter.recentsAdapter
                    // Notifies only when visibility actually flips, avoiding a full rebind on
                    // every keystroke.
                    if (!recentsAdapter.isRecentsVisible) {
                        recentsAdapter.isRecentsVisible = true
                        recentsAdapter.notifyDataSetChanged()
                    }
                    loadUserSuggestions()
                } else {
                    multiAdapter.setUserSuggestions(emptyArray())
                    val recentsAdapter = multiAdapter.recentsAdapter
                    if (recentsAdapter.isRecentsVisible) {
                        recentsAdapter.isRecentsVisible = false
                        recentsAdapter.notifyDataSetChanged()
                    }
                    // Called only for non-blank queries, just before the search is scheduled.
                    registrationController.reset()

                    ui.clearButton.visibility = View.GONE
                    ui.loadingView.visibility = View.VISIBLE

                    // Created before the delay, so its timing includes the 100 ms wait.
                    val tracer = SearchTracer()

                    // The search starts only after a short pause in typing.
                    mainHandler.postDelayed(
                        {
                            // If another change arrives within 100 ms, for example typing "ab"
                            // quickly, the callback for "a" is removed and only "ab" subscribes.
                            searchSession = globalSearchObservable.subscribe(query, SearchResultsListener(), tracer)
                        },
                        100L
                    )
                }
            }
        }
    }
}
