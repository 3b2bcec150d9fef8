/*
 * Shows the messenger chat list screen as a brick: the constructor wires the RecyclerView,
 * toolbar, optional call indication slot and the create-chat button, and attach, resume and detach
 * drive everything else. On attach it reports the "chatlist opened" event, subscribes to
 * authorization changes and collects several flows in scope that feed the banner adapter, the chat
 * diff and the channels discovery logger. On resume it reloads user suggestions, and on detach it
 * closes the auth subscription, releases the discovery logger's view references and reports
 * "chatlist closed". The close event reuses the params stored at open, so attach must run before
 * detach.
 */
package com.yandex.messaging.ui.chatlist

import android.app.Activity
import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import brick.BrickBase
import chatlist.ChatCreateAuthProcessor
import chatlist.ChatListArguments
import chatlist.ChatListInitialAuthProcessor
import chatlist.ChatListMultiAdapter
import chatlist.ChatListReporter
import chatlist.ScrollFrameRateReporter
import com.yandex.bricks.Brick
import com.yandex.dsl.views.onClick
import com.yandex.messaging.action.MessagingAction
import com.yandex.messaging.analytics.ExperimentsReporter
import com.yandex.messaging.analytics.startup.StartupAnalytics
import com.yandex.messaging.analytics.startup.StartupEvent
import com.yandex.messaging.domain.GetUserSuggestUseCase
import com.yandex.messaging.domain.chatlist.GetChatListUseCase
import com.yandex.messaging.domain.chatlist.GetChatListUseCase.Filters
import com.yandex.messaging.internal.GetPersonalInfoUseCase
import com.yandex.messaging.internal.auth.AuthorizationListener
import com.yandex.messaging.internal.auth.AuthorizationObservable
import com.yandex.messaging.internal.auth.RegistrationController
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.sdk.MessengerConfiguration
import com.yandex.messaging.ui.chatlist.discovery.logger.ChannelsDiscoveryLogger
import configuration.isChatCreateEnabled
import disposable.Disposable
import experiments.ExperimentConfig
import featureflags.isAllowed
import features.ChatListFeatureToggle
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import com.yandex.messaging.navigation.NavigationTarget
import logging.ErrorLogger as Assert
import logging.ViewShownLogger
import organizations.GetCurrentOrganizationUseCase
import javax.inject.Provider
import androidx.recyclerview.widget.RecyclerView.RecycledViewPool
import screen.ScreenUi
import telemost.Telemost
import toolbar.ChatListToolbarBrick
import usecases.ClientIsConnectedUseCase
import usecases.invoke

internal class ChatListBrick(
    activity: Activity,
    private val ui: ChatListUi,
    private val chatListMultiAdapter: ChatListMultiAdapter,
    private val getChatListUseCase: GetChatListUseCase,
    private val getPersonalInfoUseCase: GetPersonalInfoUseCase,
    private val getDiscoveryUseCase: GetChannelsDiscoveryUseCase,
    private val getUserSuggestUseCase: GetUserSuggestUseCase,
    chatListToolbarBrick: ChatListToolbarBrick,
    callIndicationBrick: Brick?,
    private val channelsDiscoveryLogger: ChannelsDiscoveryLogger,
    private val chatListReporter: ChatListReporter,
    private val authorizationObservable: AuthorizationObservable,
    private val registrationController: RegistrationController,
    private val arguments: ChatListArguments,
    private val viewShownLogger: ViewShownLogger,
    private val messagingConfiguration: MessengerConfiguration,
    private val chatCreateAuthProcessor: ChatCreateAuthProcessor,
    private val chatListInitialAuthProcessor: ChatListInitialAuthProcessor,
    scrollFrameRateReporter: ScrollFrameRateReporter,
    private val router: Router,
    private val experimentConfig: ExperimentConfig,
    private val currentOrganizationUseCase: GetCurrentOrganizationUseCase,
    private val clientIsConnectedUseCase: ClientIsConnectedUseCase,
    private val telemostUi: Telemost.TelemostUi,
    private val chatListFeatureToggle: Provider<ChatListFeatureToggle>,
    private val experimentsReporter: ExperimentsReporter
) : BrickBase() {

    /**
     * recycleChildrenOnDetach returns child views to the pool when the RecyclerView is detached
     * from its window, and this instance is also read on every chat list update to save and
     * restore the scroll position.
     */
    private val layoutManager = LinearLayoutManager(activity).apply { recycleChildrenOnDetach = true }
    /**
     * Set on attach and closed either on detach or by AuthStateListener once the auth state is
     * settled.
     */
    private var authSubscription: Disposable? = null
    /**
     * Guards the else branch of AuthStateListener so chatListInitialAuthProcessor.start(true) runs
     * at most once per brick instance.
     */
    private var authStateSyncStarted = false
    /**
     * Holds the latest suggestion load so a new resume can cancel a load that is still running.
     */
    private var resumeJob: Job? = null

    init {
        ui.recyclerView.apply {
            layoutManager = this@ChatListBrick.layoutManager
            adapter = chatListMultiAdapter
            // Each brick gets its own view pool instead of sharing one.
            setRecycledViewPool(RecycledViewPool())
        }
        // The click handler is set even when the button stays hidden.
        ui.fab.onClick {
            chatCreateAuthProcessor.start()
        }
        // The button is shown only when chat creation is enabled in the configuration.
        if (messagingConfiguration.isChatCreateEnabled()) {
            ui.fab.show()
        }
        ui.toolbarSlot.show(chatListToolbarBrick)
        // The slot is filled only when a call indication brick was supplied.
        callIndicationBrick?.let(ui.callIndicationSlot::show)
        telemostUi.bind()

        scrollFrameRateReporter.attach(ui.recyclerView)
    }

    override fun onBrickResume() {
        super.onBrickResume()
        chatListMultiAdapter.bannerAdapter.updateBanners()
        // Cancelling first means only the newest load writes suggestions into the adapter, even if
        // resumes come quickly one after another.
        resumeJob?.cancel()
        resumeJob = scope.launch {
            val suggestions = getUserSuggestUseCase.invoke(GetUserSuggestUseCase.Source.ChatList)
            // An empty suggestion list is still assigned and refreshed, so old suggestions are
            // cleared.
            if (suggestions.isNotEmpty()) {
                StartupAnalytics.logSuggestsShown()
            }
            chatListMultiAdapter.userSuggestAdapter.apply {
                this.suggestions = suggestions
                refresh()
            }
        }
    }

    override fun onBrickDetach() {
        super.onBrickDetach()
        authSubscription?.close()
        authSubscription = null

        val logger = channelsDiscoveryLogger
        // Pending discovery chats are dropped while the logger still holds its view references,
        // which are cleared below.
        logger.reset()
        // The listener is removed while the recyclerView reference is still set, and the
        // references are nulled afterwards so the logger keeps no views after detach.
        val scrollListener = logger.scrollListener
        if (scrollListener != null) {
            logger.recyclerView?.removeOnScrollListener(scrollListener)
        }
        logger.recyclerView = null
        logger.layoutManager = null
        logger.scrollListener = null

        // The close event starts from a copy of the params stored by onBrickAttach and adds the
        // banner and chat count fields to it.
        val bannerIds = chatListMultiAdapter.bannerAdapter.getBannerIds()
        val closeParams = LinkedHashMap<String, Any>()
        val openParams = chatListReporter.openParams
        if (openParams != null) {
            closeParams.putAll(openParams)
        } else {
            // the chat list is expected to be reported as opened before it is closed
            Assert.fail()
        }
        // For example, ids ["a", "b"] give "a,b", a single id "a" gives "a", and no ids give
        // "none".
        when (bannerIds.size) {
            0 -> closeParams["banners"] = "none"
            1 -> closeParams["banners"] = bannerIds[0]
            else -> closeParams["banners"] = bannerIds.joinToString(",")
        }
        val chatCount = chatListReporter.chatCount
        // Negative counts are left out of the event instead of being reported.
        if (chatCount >= 0) {
            closeParams["chat count"] = chatCount
        }
        chatListReporter.analytics.reportEvent("chatlist closed", closeParams)
        // Clearing the stored params means a second detach without a new attach goes through the
        // Assert.fail branch.
        chatListReporter.openParams = null
    }

    override fun onBrickAttach(savedState: Bundle?) {
        StartupAnalytics.logStep(StartupEvent.Step.ChatList)
        super.onBrickAttach(savedState)

        // The same built params are sent with the open event and kept in openParams for the
        // matching close event.
        val analyticsParams = arguments.analyticsParams.build()
        chatListReporter.analytics.reportEvent("chatlist opened", analyticsParams)
        chatListReporter.openParams = analyticsParams
        viewShownLogger.log(ui.root, "chatlist", null)
        val isChatListToggleOn = chatListFeatureToggle.get().enabled
        // the toggle state is reported only once per reporter
        if (!experimentsReporter.toggleReported) {
            experimentsReporter.toggleReported = true
            if (isChatListToggleOn) {
                experimentsReporter.analytics.reportEvent("test_chatlist_toggle_on")
            } else {
                experimentsReporter.analytics.reportEvent("test_chatlist_toggle_off")
            }
        }

        // Any earlier subscription is closed first, so a repeated attach does not register a
        // second listener.
        authSubscription?.close()
        authSubscription = authorizationObservable.subscribe(AuthStateListener())

        // Each emission is stored on the banner adapter under organizationId, and the banners are
        // recomputed.
        currentOrganizationUseCase()
            .onEach { lastUpdateTime ->
                val bannerAdapter = chatListMultiAdapter.bannerAdapter
                bannerAdapter.organizationId = lastUpdateTime
                bannerAdapter.updateBanners()
            }
            .launchIn(scope)

        getPersonalInfoUseCase()
            .onEach { personalInfo ->
                val bannerAdapter = chatListMultiAdapter.bannerAdapter
                bannerAdapter.personalInfo = personalInfo
                bannerAdapter.updateBanners()
            }
            .launchIn(scope)

        // Filters(false) is the only filter used here; every emission replaces the whole chat list
        // shown by the chats adapter.
        getChatListUseCase(Filters(false))
            .onEach { chatList ->
                if (chatList.isNotEmpty()) {
                    StartupAnalytics.logSuggestsShown()
                }
                // keep the first visible item in place after the list is updated
                val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                val firstVisibleView = layoutManager.findViewByPosition(firstVisiblePosition)
                val firstVisibleOffset = if (firstVisibleView != null) {
                    firstVisibleView.top - layoutManager.getTopDecorationHeight(firstVisibleView)
                } else {
                    0
                }
                val restoreScrollPosition = {
                    layoutManager.scrollToPositionWithOffset(firstVisiblePosition, firstVisibleOffset)
                }
                val bannerAdapter = chatListMultiAdapter.bannerAdapter
                bannerAdapter.chatCount = chatList.size
                bannerAdapter.updateBanners()
                val diffCallback = chatListMultiAdapter.chatsAdapter.diffCallback
                // The previous newList becomes oldList, so each diff compares the last delivered
                // list with the new one; the true flag asks DiffUtil to detect moved items.
                diffCallback.oldList = diffCallback.newList
                diffCallback.newList = chatList
                DiffUtil.calculateDiff(diffCallback, true).dispatchUpdatesTo(diffCallback.adapter)
                restoreScrollPosition()
            }
            .launchIn(scope)

        // Each emission sets isConnected on the banner adapter and recomputes the banners.
        clientIsConnectedUseCase()
            .onEach { hasColleagues ->
                val bannerAdapter = chatListMultiAdapter.bannerAdapter
                bannerAdapter.isConnected = hasColleagues
                bannerAdapter.updateBanners()
            }
            .launchIn(scope)

        val logger = channelsDiscoveryLogger
        val recyclerView = ui.recyclerView
        // The asserts only check the manager; the discovery listener below is attached only when
        // it really is a LinearLayoutManager.
        val recyclerLayoutManager = recyclerView.layoutManager
        Assert.assertNotNull(null, recyclerLayoutManager)
        Assert.assertTrue(null, recyclerLayoutManager is LinearLayoutManager)
        // The old listener is removed before a new one is added, so reattaching does not stack
        // scroll listeners.
        val previousScrollListener = logger.scrollListener
        if (previousScrollListener != null) {
            recyclerView.removeOnScrollListener(previousScrollListener)
        }
        if (recyclerLayoutManager is LinearLayoutManager) {
            logger.recyclerView = recyclerView
            logger.layoutManager = recyclerLayoutManager
            val scrollListener = logger.ChannelsDiscoveryScrollListener(recyclerLayoutManager)
            recyclerView.addOnScrollListener(scrollListener)
            logger.scrollListener = scrollListener
        }

        getDiscoveryUseCase(Unit)
            .onEach {
                val chats = it.recentChats
                val requestId = it.requestId
                if (chats.isNotEmpty()) {
                    StartupAnalytics.logSuggestsShown()
                }
                // chats of the previous request are dropped unless the same request id comes again
                if (requestId.isNullOrEmpty() || requestId != logger.requestId) {
                    logger.reset()
                }
                logger.requestId = requestId
                logger.chatOrder.clear()
                logger.chatOrder.addAll(chats.map { chat -> chat.chatId })
                // The visible range is passed straight away, so chats already on screen reach the
                // logger without waiting for a scroll.
                val discoveryLayoutManager = logger.layoutManager
                if (discoveryLayoutManager != null) {
                    logger.updateVisibleChats(discoveryLayoutManager.findFirstVisibleItemPosition(), discoveryLayoutManager.findLastVisibleItemPosition())
                }
                // The recent chats, discovery chats and discovery channels adapters each receive a
                // copyOf result rather than one shared instance, and update() is called once after
                // all three are set.
                val holder = chatListMultiAdapter.dataHolder
                holder.recentChatsAdapter.chats = chats.copyOf()
                holder.discoveryChatsAdapter.chats = chats.copyOf()
                holder.discoveryChannelsAdapter.chats = chats.copyOf()
                holder.update()
            }
            .launchIn(scope)

        // Runs after all subscriptions and collectors above are set up, then feeds the current
        // config value to the create-chat auth processor.
        registrationController.start()
        chatCreateAuthProcessor.process(chatCreateAuthProcessor.config.value)
    }

    override fun getScreenUi(): ScreenUi {
        return ui
    }

    /**
     * Branches are checked in order, so the first matching state wins. A LimitedPassport state
     * without experimentConfig.isAllowed falls through to the later branches. The subscription
     * stays open for Syncing and Upgrading and in the navigation branch, and it is closed in the
     * authorized branches and after the initial auth processor is started.
     */
    private inner class AuthStateListener : AuthorizationListener() {
        override fun onAuthStateChanged(state: AuthorizationObservable.AuthState) {
            when {
                state === AuthorizationObservable.AuthState.AuthorizedPassport -> {
                    authSubscription?.close()
                    authSubscription = null
                }

                state === AuthorizationObservable.AuthState.LimitedPassport && experimentConfig.isAllowed -> {
                    authSubscription?.close()
                    authSubscription = null
                }

                state === AuthorizationObservable.AuthState.Syncing ||
                        state === AuthorizationObservable.AuthState.Upgrading -> Unit

                // When the chat list is disabled in the configuration, the router is sent to
                // OpenChatList instead of starting the initial auth processor.
                !messagingConfiguration.isChatListEnabled -> {
                    router.navigate(
                        NavigationTarget(
                            source = MetricaEvent.Source.Default,
                            action = MessagingAction.OpenChatList
                        )
                    )
                }

                else -> {
                    // The flag keeps start(true) from running again if the else branch is reached
                    // a second time.
                    if (!authStateSyncStarted) {
                        chatListInitialAuthProcessor.start(true)
                        authStateSyncStarted = true
                    }
                    authSubscription?.close()
                    authSubscription = null
                }
            }
        }
    }
}
