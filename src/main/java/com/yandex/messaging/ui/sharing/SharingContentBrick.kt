/*
 * Runs the share/forward target picker: a recycler view shows a default list of chats and users
 * while the query is empty, and global search results once the user types. An empty query collects
 * getSharingItemsUseCase into resultsJob. Any other query cancels that collection, shows a
 * spinning loader and launches a debounced search in searchJob. Both paths swap the adapter cursor
 * and call updatePermissionState. Attach registers the text watcher, draw listener and contacts
 * resolver, and reports the screen as opened. Detach removes them and reports the close reason.
 * Picking an item opens that chat in place of this screen.
 */
package com.yandex.messaging.ui.sharing

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.recyclerview.widget.LinearLayoutManager
import com.yandex.messaging.Analytics
import com.yandex.messaging.AvatarUrls
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.MessagingFlags
import com.yandex.messaging.SendAction
import com.yandex.messaging.analytics.startup.ExperimentReporting
import com.yandex.messaging.analytics.startup.StartupStage
import com.yandex.messaging.internal.auth.RegistrationController
import com.yandex.messaging.internal.backendconfig.BackendConfigBridge
import com.yandex.messaging.internal.search.GlobalSearchItem
import com.yandex.messaging.internal.search.GlobalSearchUseCase
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.navigation.lib.NavFlag
import com.yandex.messaging.sdk.MessengerConfiguration
import com.yandex.messaging.ui.timeline.TimelineParams
import com.yandex.messaging.domain.GetSharingItemsUseCase
import experiments.ExperimentConfig
import utils.CallPermissionUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import args.SharingArguments
import com.yandex.messaging.internal.search.SharingUi
import brick.BrickBase
import screen.ScreenUi
import com.yandex.messaging.internal.search.GlobalSearchRequest
import searchui.SearchTracer
import com.yandex.messaging.internal.search.SearchParams
import com.yandex.messaging.internal.search.SharingCursor
import searchadapter.DividerDecoration
import com.yandex.messaging.internal.backendconfig.BackendConfigProvider
import permissions.ContactsPermissionResolver
import configuration.hasRestrictions

class SharingContentBrick(
    activity: Activity,
    private val ui: SharingUi,
    private val router: Router,
    private val arguments: SharingArguments,
    private val analytics: Analytics,
    private val registrationController: RegistrationController,
    private val globalSearchUseCase: GlobalSearchUseCase,
    private val contactsPermissionResolver: ContactsPermissionResolver,
    private val sharingReporter: SharingReporter,
    backendConfigBridge: BackendConfigBridge,
    private val messengerCacheStorage: MessengerCacheStorage,
    private val sharingAdapter: SharingAdapter,
    private val experimentConfig: ExperimentConfig,
    private val getSharingItemsUseCase: GetSharingItemsUseCase,
    private val messagingConfiguration: MessengerConfiguration,
) : BrickBase() {

    /**
     * searchJob is the pending or running search for a non-empty query. resultsJob collects the
     * default list for an empty query.
     */
    private var searchJob: Job? = null
    private var resultsJob: Job? = null

    /**
     * Kept as one instance because onBrickDetach must remove the same reference that onBrickAttach
     * added.
     */
    private val drawListener = SearchTimeDrawListener()

    private val backendConfig = BackendConfigProvider(backendConfigBridge)

    /**
     * Set just before navigating to a picked chat, so onBrickDetach can tell a selection from a
     * plain back press.
     */
    private var wasItemSelected = false

    // animation when user initiated search in progress
    private val animation = RotateAnimation(
        0f, 360f,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f
    ).apply {
        // Linear speed, 600 ms per full turn, repeating until clearAnimation is called when
        // results arrive.
        this.interpolator = LinearInterpolator()
        this.duration = 600
        this.repeatCount = Animation.INFINITE
    }

    /**
     * Computed once, on the first buildSearchParams call, and read from the message database. For
     * FORWARD a null chatId throws IllegalStateException. Every other send action yields false.
     */
    private val hasVoiceMessageToForward by lazy {
        when (arguments.data.sendAction) {
            SendAction.FORWARD -> {
                val chatId = arguments.data.chatId ?: error("missing chat_id param for sharing")
                val timestamps = arguments.data.messageRefs.map { it.timestamp }
                messengerCacheStorage.database.messagesDao().hasVoiceMessages(chatId, timestamps)
            }
            else -> false
        }
    }

    /**
     * Only onTextChanged does anything. Every edit, including clearing the field, passes the whole
     * current text to onQueryChanged.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) =
            onQueryChanged(s.toString())

        override fun afterTextChanged(s: Editable?) = Unit
    }

    init {
        sharingAdapter.listener = SearchResultListener()
        // stackFromEnd anchors the items to the bottom of the list rather than the top.
        val layoutManager = LinearLayoutManager(activity).apply {
            orientation = LinearLayoutManager.VERTICAL
            stackFromEnd = true
        }

        ui.recyclerView.adapter = this.sharingAdapter
        ui.recyclerView.addItemDecoration(DividerDecoration(activity))
        ui.recyclerView.layoutManager = layoutManager
    }

    override fun onBrickResume() {
        super.onBrickResume()

        // Re-reads the contacts permission state on each resume, so the adapter reflects a change
        // made while the screen was paused.
        updatePermissionState()
    }

    override fun onBrickDetach() {
        super.onBrickDetach()

        // The order of the branches matters. With no selection the reason is BACK whatever the
        // text is. A selection made with an empty field gives LIST, and one made with typed text
        // gives SEARCH.
        val reason = when {
            !wasItemSelected -> SharingReporter.Reason.BACK
            ui.searchEditText.text.isEmpty() -> SharingReporter.Reason.LIST
            else -> SharingReporter.Reason.SEARCH
        }

        val sharingData = sharingReporter.sharingData

        // On duplicate keys the right-hand map wins over the analytics params. When chatInfo has
        // no value, chat_type falls back to "undefined". items_count is the adapter count at the
        // moment of closing.
        val params = sharingData.analytics.params() + mapOf(
            "chat_type" to (sharingReporter.chatInfo.value?.chatType ?: "undefined"),
            "reason" to reason.reportName,
            "items_count" to sharingAdapter.itemCount
        )
        sharingReporter.analytics.reportEvent("share_screen_closed", params)

        // Each of these three calls undoes a registration made in onBrickAttach.
        ui.recyclerView.viewTreeObserver.removeOnDrawListener(drawListener)

        contactsPermissionResolver.stop()

        ui.searchEditText.removeTextChangedListener(textWatcher)
    }

    override fun onBrickAttach(savedState: Bundle?) {
        ExperimentReporting.reportStartup(StartupStage.Sharing)

        super.onBrickAttach(savedState)

        // Starts the empty-query list at once, before any typing happens.
        onQueryChanged("")

        ui.searchEditText.addTextChangedListener(textWatcher)
        run {
            val sharingData = sharingReporter.sharingData

            val params = sharingData.analytics.params() +
                ("chat_type" to (sharingReporter.chatInfo.value?.chatType ?: "undefined"))
            sharingReporter.analytics.reportEvent("share_screen_opened", params)
        }

        ui.recyclerView.viewTreeObserver.addOnDrawListener(drawListener)

        // The resolver is observed and started only when this check passes, but onBrickDetach
        // stops it either way.
        if (CallPermissionUtils.hasContactsPermission(experimentConfig)) {
            contactsPermissionResolver.observe(
                PermissionRequestCallback(this, CONTACTS_REQUEST_CODE)
            )
            contactsPermissionResolver.start()
        }
    }

    override fun getScreenUi(): ScreenUi = ui

    inner class SearchResultListener : SharingAdapter.SearchListener {

        override fun onRequestContactsClick() {
            contactsPermissionResolver.requestContacts()
        }

        /**
         * A user item opens a private chat by its id, and a chat item opens that chat. Both set
         * wasItemSelected first. Any other item type throws.
         */
        override fun onItemClick(item: GlobalSearchItem) {
            when (item) {
                is GlobalSearchItem.UserItem -> {
                    wasItemSelected = true
                    openChat(AvatarUrls.privateChatRequest(item.id))
                }

                is GlobalSearchItem.ChatItem -> {
                    wasItemSelected = true
                    openChat(AvatarUrls.chatRequest(item.id))
                }

                else -> error("$item could not be target for forward/share")
            }
        }

        private fun openChat(request: ChatRequest) {
            // REPLACE swaps this screen for the timeline. arguments.data is passed along with the
            // shared payload.
            router.openChat(
                TimelineParams(
                    arguments.data.metricsReason,
                    request
                ),
                arguments.data,
                NavFlag.REPLACE
            )
        }
    }

    private fun onQueryChanged(query: String) {
        // Cancelling first means a slower search for an earlier query cannot overwrite results for
        // the current one.
        searchJob?.cancel()
        searchJob = null

        if (query.isEmpty()) {
            // Each emission reports startup readiness, replaces the cursor, refreshes the
            // permission row and hides the loader.
            resultsJob = getSharingItemsUseCase.get(buildSearchParams(query))
                .onEach {
                    ExperimentReporting.reportReady(StartupStage.Sharing)

                    sharingAdapter.swapCursor(SharingCursor(it))
                    updatePermissionState()

                    ui.loadingView.visibility = View.GONE
                    ui.loadingView.clearAnimation()
                }
                .launchIn(brickScope)
        } else {
            // Clears the default list and stops its collection, so a late emission from it cannot
            // replace the search results.
            if (resultsJob != null) {
                sharingAdapter.swapCursor(null)
                resultsJob?.cancel()
                resultsJob = null
            }

            sharingAdapter.refresh()

            registrationController.reset()

            ui.loadingView.apply {
                // Starts the spinner only when the loader is hidden, so typing further characters
                // does not restart it.
                if (visibility != View.VISIBLE) {
                    startAnimation(animation)
                    visibility = View.VISIBLE
                }
            }

            // A fresh tracer per query, handed on to the draw listener once results come in.
            val searchTrace = SearchTracer()
            searchJob = brickScope.launch {
                doSearch(query, searchTrace)
            }
        }
    }

    /**
     * The delay below acts as a debounce because each keystroke cancels searchJob. For example,
     * typing "a" then "ab" within 100 ms cancels the first job during its delay, so only "ab"
     * reaches the search.
     */
    private suspend fun doSearch(query: String, searchTrace: SearchTracer) {
        // Debounce search by 100 ms
        delay(100)

        searchTrace.stage(1)
        val request = GlobalSearchRequest(buildSearchParams(query), searchTrace)
        // Emissions whose valueOrNull() is null are dropped. The loader stays visible until a real
        // result arrives.
        globalSearchUseCase.search(request)
            .mapNotNull { it.valueOrNull() }
            .collect { result ->
                ui.loadingView.run {
                    visibility = View.GONE
                    clearAnimation()
                }

                // Arms the draw listener so that the next frame after swapping in this result
                // reports the search timing.
                drawListener.searchTrace = searchTrace
                sharingAdapter.swapCursor(result)
                updatePermissionState()
            }
    }

    private fun buildSearchParams(query: String): SearchParams {
        // Calling this is what first evaluates hasVoiceMessageToForward. The flags and
        // restrictions are read again on every call.
        return SearchParams(
            query,
            hasVoiceMessageToForward = hasVoiceMessageToForward,
            mergePersonalRequested = experimentConfig.isEnabled(MessagingFlags.MERGE_PERSONAL),
            backendConfig = backendConfig,
            hasRestrictions = messagingConfiguration.hasRestrictions(),
        )
    }

    /**
     * Reports once per search result. The first draw after a trace is set records stage 7 and
     * sends time2search. Clearing the field after that makes later draws report nothing.
     */
    inner class SearchTimeDrawListener : ViewTreeObserver.OnDrawListener {

        var searchTrace: SearchTracer? = null

        override fun onDraw() {
            val searchTrace = searchTrace
            if (searchTrace != null) {
                searchTrace.stage(7)
                analytics.reportEvent("time2search", searchTrace.params())
            }
            this.searchTrace = null
        }
    }

    private fun updatePermissionState() {
        // The permission state is shown only for an empty query. The adapter is refreshed only
        // when the resolver returns a different object (identity comparison), not on every call.
        if (ui.searchEditText.text.isEmpty()) {
            val permissionState = contactsPermissionResolver.currentState()
            val oldValue = sharingAdapter.permissionState
            sharingAdapter.permissionState = permissionState
            if (oldValue !== permissionState) {
                sharingAdapter.refresh()
            }
        } else if (sharingAdapter.permissionState != null) {
            sharingAdapter.permissionState = null
            sharingAdapter.refresh()
        }
    }

    companion object {
        /**
         * Request code passed to PermissionRequestCallback when observing the contacts resolver.
         */
        private const val CONTACTS_REQUEST_CODE = 1
    }
}
