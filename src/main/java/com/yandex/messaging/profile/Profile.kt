package com.yandex.messaging.profile

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import chatactions.ActionsHolder
import com.yandex.messaging.ChatRequests
import com.yandex.messaging.internal.actions.ChatActions
import chatinfo.ChatInfoUseCase
import com.yandex.messaging.Analytics
import com.yandex.messaging.CloudMessage
import com.yandex.messaging.analytics.OrganizationChangeReporter
import com.yandex.messaging.domain.ProcessCloudMessageUseCase
import com.yandex.messaging.domain.actions.ActionsExecutor
import com.yandex.messaging.internal.actions.Actions
import com.yandex.messaging.internal.authorized.CloudMessagesActions
import com.yandex.messaging.internal.authorized.ProfileRemovedDispatcher
import com.yandex.messaging.internal.authorized.PinnedMessageSource
import com.yandex.messaging.internal.authorized.UserComponentHolder
import com.yandex.messaging.internal.authorized.UserComponentImpl
import com.yandex.messaging.internal.authorized.chat.notifications.ChatNotificationPublisher
import com.yandex.messaging.internal.entities.FieldJsonNamesAdapterFactory
import com.yandex.messaging.internal.net.ApiResponse
import com.yandex.messaging.internal.pending.PendingMessageQueue
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import com.yandex.messaging.internal.view.timeline.ChatTimelineViewController
import com.yandex.messaging.sdk.SdkModule
import com.yandex.messaging.ui.chatlist.banner.NameApprovingBannerConditions
import com.yandex.messaging.ui.onboarding.MessagingOnboardingStatusProvider
import java.io.Closeable
import java.util.Collections
import messenger.ChatIntentProvider
import messenger.PushTokenProvider
import coroutines.DispatcherProvider
import di.ActivityComponentBuilderImpl
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import com.yandex.images.ImageManager
import javax.inject.Provider
import com.yandex.messaging.internal.avatar.AvatarLoadingUtils

/**
 * One messenger profile: the server it talks to, its logic thread, and the account it is signed
 * in with, followed by its account manager. A push of a chat that is not on screen is told to the
 * user by a notification that opens the chat through the host's [chatIntentProvider].
 */
class Profile(
    apiUrl: String,
    /** Where the server keeps the chats' files. */
    val fileUrl: String,
    socketUrl: String,
    pushTokenProvider: PushTokenProvider? = null,
    context: Context? = null,
    chatIntentProvider: ChatIntentProvider? = null,
) {

    private val logicThread = HandlerThread("messenger-logic").apply { start() }
    private val logicHandler = Handler(logicThread.looper)
    private val moshi = FieldJsonNamesAdapterFactory.messengerMoshi()
    private val client = OkHttpClient()

    private val cacheStorage by lazy {
        MessengerCacheStorage(checkNotNull(context) { "a profile made without a context keeps no cache" }) { moshi }
    }

    /** The loader of the avatars that the user picks for new chats. */
    val avatarLoadingUtilsProvider = Provider {
        AvatarLoadingUtils(ImageManager(checkNotNull(context) { "a profile made without a context loads no images" }))
    }

    val userComponentHolder = UserComponentHolder { uid ->
        UserComponentImpl(uid, apiUrl, fileUrl, socketUrl, moshi, client, logicHandler) { cacheStorage }
    }

    private val accountManager = AccountManager(userComponentHolder)

    private val pushTokenManager = PushTokenManager(pushTokenProvider)

    private val dispatchers = DispatcherProvider(logicHandler)

    private val scope = ProfileCoroutineScope(SupervisorJob() + dispatchers.handlerDispatcher)

    private val processCloudMessageUseCase = ProcessCloudMessageUseCase(userComponentHolder, dispatchers)

    private val cloudMessagesActions by lazy {
        CloudMessagesActions(logicHandler, { ApiResponse<Any>() }, preferenceStore.preferences, processCloudMessageUseCase, scope)
    }

    private val serviceStarter = context?.let(::ServiceStarter)

    private val profileRemovedDispatcher = ProfileRemovedDispatcher()

    /** What the user does to chats, posted on the logic thread; the chat actions run as the signed-in user. */
    private val actions by lazy {
        Actions(
            { logicHandler }, { ActionsHolder(this, ActionsExecutor(scope)) },
            { PendingMessageQueue(logicThread.looper, cacheStorage.database.pendingMessageDao(), profileRemovedDispatcher) },
            cacheStorage, preferenceStore, cacheStorage.database, Analytics(), NameApprovingBannerConditions(),
            profileRemovedDispatcher, OrganizationChangeReporter(), MessagingOnboardingStatusProvider(),
        )
    }

    private val pinnedMessageSource by lazy { PinnedMessageSource(cacheStorage) }

    /** The chats whose timeline is shown now, once for each screen that shows it. */
    private val openChats = Collections.synchronizedList(ArrayList<String>())

    /** The SDK's preferences, where the settings keep whether new messages are notified. */
    val preferenceStore by lazy {
        SdkModule.sdkPreferenceStore(checkNotNull(context) { "a profile made without a context keeps no preferences" })
    }

    /** The messenger environment that the profile's links and settings follow. */
    val environmentHolder = MessengerEnvironmentHolder()

    /** Tells the user of a chat's news by a notification that opens the chat; none without a context and the host's provider. */
    val notificationPublisher = if (context != null && chatIntentProvider != null) {
        ChatNotificationPublisher(context, chatIntentProvider, cacheStorage, dispatchers, ChatInfoUseCase(this))
    } else null

    init {
        if (notificationPublisher != null) {
            userComponentHolder.subscribe { user ->
                user.cloudMessageProcessor().subscribe { data ->
                    // A chat on screen shows its news itself: only the others are notified.
                    // None while the user has turned notifications off in the settings, nor for a chat muted in its info.
                    data[ChatTimelineViewController.PUSH_CHAT_ID]?.takeIf { it !in openChats && preferenceStore.notificationsEnabled }?.let { chatId ->
                        ChatActions(this).chatNotificationsEnabled(ChatRequests.existing(chatId)) { enabled ->
                            if (enabled) scope.launch { runCatching { notificationPublisher.publish(user, chatId) } }
                        }
                    }
                }
            }
        }
    }

    fun accountManager(): AccountManager = accountManager

    /** The profile's cache: what the server gave, and the messages waiting to be sent. */
    fun cacheStorage(): MessengerCacheStorage = cacheStorage

    /** The profile's dispatchers, whose logic thread is the profile's. */
    fun dispatchers(): DispatcherProvider = dispatchers

    fun actions(): Actions = actions

    /** Where the profile's work that outlives the screen which started it runs, such as the sending of a chat's messages. */
    fun coroutineScope(): ProfileCoroutineScope = scope

    /** The pinned message of each chat, as the cache keeps it. */
    fun pinnedMessageSource(): PinnedMessageSource = pinnedMessageSource

    fun serviceStarter(): ServiceStarter = checkNotNull(serviceStarter) { "a profile made without a context starts no services" }

    fun pushTokenManager(): PushTokenManager = pushTokenManager

    private val tapTracker = TapTracker()

    fun tapTracker(): TapTracker = tapTracker

    private val presenceController = PresenceController()

    fun presenceController(): PresenceController = presenceController

    /** The builder of a messenger activity's component for this profile. */
    fun activityComponentBuilder(): Any = ActivityComponentBuilderImpl(this)

    /** The chat's timeline is shown from now until [onChatClosed]: its pushes post no notification. */
    fun onChatOpened(chatId: String) {
        openChats.add(chatId)
    }

    fun onChatClosed(chatId: String) {
        openChats.remove(chatId)
    }

    /** Opens the signed-in user's socket to the server, and that of each user who signs in later, until closed. */
    fun synchronize(): Closeable = userComponentHolder.subscribe { it.socketConnection().connect() }

    /** A push of the server for this profile: its user's component hears of it, once there is a signed-in user. */
    fun onPushReceived(data: Map<String, String>) {
        scope.launch { cloudMessagesActions.processCloudMessage(CloudMessage(data)) }
    }
}
