package com.yandex.messaging.navigation

import about.OpenAboutAction
import args.ParticipantsArguments
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import blockedusers.NavigationEvent
import com.yandex.messaging.action.MessagingActionPerformer
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.ui.about.AboutAppFragment
import com.yandex.messaging.ui.blocked.BlockedUsersFragment
import com.yandex.messaging.ui.chatinfo.ChatInfoFragment
import business.OpenBusinessAction
import com.yandex.messaging.PrivateChatRequest
import com.yandex.messaging.CreateChannelRequest
import com.yandex.messaging.files.ImageFileInfo
import com.yandex.messaging.internal.ChatInfo
import com.yandex.messaging.internal.authorized.EditChatCallFactory
import com.yandex.messaging.internal.net.CompressedImageUploader
import callbacks.Job
import chat.ChatReference
import com.yandex.messaging.CreateGroupChatRequest
import com.yandex.messaging.ui.chatcreate.ChatCreateFragment
import com.yandex.messaging.ui.chatcreate.chatcreateinfo.ChatCreateInfoFragment
import com.yandex.messaging.ui.chatcreate.chooser.ChatCreateChooserFragment
import chatchooser.ChatCreateChooserArguments
import chatcreation.OpenChatCreateAction
import chatcreationinfo.ChatCreateInfoArguments
import participants.CreateChatAction
import com.yandex.messaging.internal.entities.ChatData
import com.yandex.messaging.internal.entities.UserData
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.internal.net.Error
import com.yandex.messaging.ui.chatinfo.ContactInfoFragment
import contactinfo.ContactInfoArgs
import profile.OpenProfileAction
import screens.ScreenArguments
import com.yandex.messaging.ui.chatinfo.mediabrowser.MediaBrowserFragment
import com.yandex.messaging.ui.imageviewer.ImageViewerArgs
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.ui.imageviewer.ImageViewerFragment
import com.yandex.messaging.ui.chatinfo.participants.ParticipantsFragment
import com.yandex.messaging.ui.selectusers.RequestUserForActionFragment
import com.yandex.messaging.ui.settings.SettingsFragment
import userpicker.RequestUserForActionArguments
import com.yandex.messaging.ui.chatlist.ChatListFragment
import com.yandex.messaging.ui.debug.DebugPanelFragment
import com.yandex.messaging.ui.globalsearch.GlobalSearchFragment
import globalsearchdi.FragmentComponent
import com.yandex.messaging.ui.starred.StarredListFragment
import starredlist.StarredListDeps
import com.yandex.messaging.ui.timeline.ChatTimelineFragment
import com.yandex.messaging.ui.timeline.TimelineParams
import androidx.core.os.bundleOf
import chatinfoscreen.ChatInfoArguments
import chatargs.EditChatArguments
import com.yandex.messaging.ui.chatinfo.editchat.EditChatFragment
import com.yandex.messaging.navigation.lib.NavFlag
import com.yandex.messaging.ui.sharing.SharingData
import com.yandex.messaging.ui.sharing.SharingFragment
import args.SharingArguments
import com.yandex.messaging.AvatarUrls
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mediabrowser.MediaBrowserDependencies
import debugpanel.OpenDebugPanelAction
import java.io.Closeable
import kotlin.reflect.KClass
import ru.yandex.mobile.gasstations.R

/**
 * Opens the messenger's screens and links from [activity]: a screen goes on top of the
 * [navigator]'s back stack, and [back] shows the one before again.
 */
class Router(private val activity: Activity, private val navigator: TaskExecutor, val profile: Profile) {

    private val performer = MessagingActionPerformer(this)

    /** Hands [uri] to whichever app views it. */
    fun openUri(uri: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    }

    /** Opens the sharing screen, where the chat to send [data] to is chosen. */
    fun openSharing(data: SharingData) = open(SharingFragment::class, bundleOf(MessengerFragment.KEY_ARGS to SharingArguments(data)))

    fun openAbout(action: OpenAboutAction) = open(AboutAppFragment::class)

    fun openDebugPanel(action: OpenDebugPanelAction) = open(DebugPanelFragment::class)

    fun openChatList(source: MetricaEvent.Source) = open(ChatListFragment::class)

    fun openChat(chatId: String) = open(ChatTimelineFragment::class, bundleOf(ChatTimelineFragment.KEY_CHAT_ID to chatId))

    /** Opens the chat [chatId] with the message [messageRef] quoted as the one that the next message replies to. */
    fun replyTo(chatId: String, messageRef: ServerMessageRef) =
        open(ChatTimelineFragment::class, bundleOf(ChatTimelineFragment.KEY_CHAT_ID to chatId, ChatTimelineFragment.KEY_REPLY_TO to messageRef))

    /** Opens the chat that [params] name; the timeline has no search yet, so openSearch opens it as is. */
    fun openChat(params: TimelineParams) {
        val request = params.chatRequest
        if (request is PrivateChatRequest) openPrivateChat(request.userId)
        else open(ChatTimelineFragment::class, params.toBundle().apply { putString(ChatTimelineFragment.KEY_CHAT_ID, request.id()) })
    }

    /** Opens the chat that [params] name, as [flag] says, once what [sharingData] shares waits in it to be sent. */
    fun openChat(params: TimelineParams, sharingData: SharingData, flag: NavFlag) {
        val request = params.chatRequest
        if (request is PrivateChatRequest) return openPrivateChat(request.userId) { openChat(TimelineParams(params.source, AvatarUrls.chatRequest(it)), sharingData, flag) }
        (activity as LifecycleOwner).lifecycleScope.launch {
            val pending = profile.cacheStorage().database.pendingMessageDao()
            withContext(Dispatchers.IO) { sharingData.pendingMessages(request.id()).forEach { pending.insertMessageWithChatRequest(request, it) } }
            val screen = ViewCreator.createScreen(ChatTimelineFragment::class, params.toBundle().apply { putString(ChatTimelineFragment.KEY_CHAT_ID, request.id()) })
            navigator.navigate(screen, null, NavigationOptions(flag))
        }
    }

    // Contact info, and the private chat it writes in: the server makes that chat if it is not there, then it opens.
    fun openContactInfo(args: ContactInfoArgs) = open(ContactInfoFragment::class, bundleOf(MessengerFragment.KEY_ARGS to args))

    private fun openPrivateChat(userId: String, open: (String) -> Unit = ::openChat) =
        createChat(open) { calls, callback -> calls.createPrivateChat(callback, userId) }

    /** Has the server make a chat with [create], then opens it with [open]. */
    private fun createChat(open: (String) -> Unit, create: (AuthorizedApiCalls, AuthorizedApiCalls.ChatCallback) -> Unit) {
        (activity as LifecycleOwner).lifecycleScope.launch {
            val user = profile.userComponentHolder.components().first()
            create(user.authorizedApiCalls(), object : AuthorizedApiCalls.ChatCallback {
                override fun onChatCreated(chat: ChatData, user: UserData?) {
                    Handler(Looper.getMainLooper()).post { if (!activity.isFinishing) open(chat.chatId) }
                }

                override fun onError(error: Error) {
                    Handler(Looper.getMainLooper()).post {
                        if (!activity.isFinishing) Toast.makeText(activity, R.string.chat_list_error_title, Toast.LENGTH_LONG).show()
                    }
                }
            })
        }
    }

    /** The new chat screen: a user to write to, or a group or channel to make. */
    fun openChatCreate(action: OpenChatCreateAction) = open(ChatCreateFragment::class, bundleOf(MessengerFragment.KEY_ARGS to action))

    /** The form of a new group or channel. */
    fun openChatCreateInfo(arguments: ChatCreateInfoArguments) =
        open(ChatCreateInfoFragment::class, bundleOf(MessengerFragment.KEY_ARGS to arguments))

    /** The chooser of the members of the chat that [action] makes. */
    fun navigate(action: CreateChatAction) = open(
        ChatCreateChooserFragment::class,
        bundleOf(MessengerFragment.KEY_ARGS to ChatCreateChooserArguments(action.request, action.source)),
    )

    /**
     * Opens the chat that [params] name; a group chat or channel still to be made is made at the server first. With
     * [replace], the screens over the chat list (those that made the chat) close, and the chat shows over the list.
     */
    fun openTimeline(params: TimelineParams, replace: Boolean = false) {
        val request = params.chatRequest
        if (request !is CreateGroupChatRequest && request !is CreateChannelRequest) return openChat(params)
        createChat({ chatId ->
            val timeline = ViewCreator.createScreen(ChatTimelineFragment::class, bundleOf(ChatTimelineFragment.KEY_CHAT_ID to chatId))
            if (!replace) return@createChat navigator.navigate(timeline, null, NavigationOptions())
            val stack = navigator.backStack()
            val chatList = stack.indexOfLast { it.className == ChatListFragment::class.java.name }
            navigator.navigate(timeline, null, NavigationOptions(NavFlag.CLEAR_TASK, backStack = stack.subList(0, chatList + 1)))
        }) { calls, callback ->
            val avatar = (request as? CreateChannelRequest)?.avatarId() ?: (request as? CreateGroupChatRequest)?.avatarId()
            calls.createChat(withAvatar(calls, callback, avatar), request)
        }
    }

    /** [callback], told of a chat made once the server has its [avatar] too (or failed to take it), where one was picked. */
    private fun withAvatar(calls: AuthorizedApiCalls, callback: AuthorizedApiCalls.ChatCallback, avatar: ImageFileInfo?) =
        if (avatar == null) callback else object : AuthorizedApiCalls.ChatCallback by callback {
            override fun onChatCreated(chat: ChatData, user: UserData?) {
                val done = object : Job {
                    override fun onSuccess() = callback.onChatCreated(chat, user)

                    override fun onFailure() = callback.onChatCreated(chat, user)
                }
                EditChatCallFactory(ChatReference(chat.chatId, chat.version), calls, CompressedImageUploader(activity))
                    .ChatInfoUpdate(ChatInfo(chat.chatId, avatar = avatar), done)
            }
        }

    /** Closes the current screen. */
    fun close() = back()

    /** Goes back to the latest chat timeline under the current screen (a blocked user's chat), or closes the current screen without one. */
    fun openScreen(arguments: ScreenArguments) {
        val stack = navigator.backStack()
        val index = stack.dropLast(1).indexOfLast { it.className == ChatTimelineFragment::class.java.name }
        if (arguments.screen != MetricaEvent.Timeline || index < 0) return close()
        navigator.navigate(stack[index], null, NavigationOptions(NavFlag.CLEAR_TASK, backStack = stack.subList(0, index)))
    }

    /** Opens the signed-in user's settings. */
    fun openProfile(action: OpenProfileAction) = open(SettingsFragment::class, bundleOf(MessengerFragment.KEY_ARGS to action))

    /** No-op: the host's account keeps its phone, and the settings offer no change of it (MessengerEnvironment.canChangePhone). */
    fun openChangePhone() = Unit

    /** Opens the blocked users screen. */
    fun navigate(event: NavigationEvent) = open(BlockedUsersFragment::class, bundleOf(MessengerFragment.KEY_ARGS to event))

    /** No screen shows a group or department here; the experiment that lets them open is off. */
    fun openBusiness(action: OpenBusinessAction) = Unit

    fun openChatInfo(arguments: ChatInfoArguments) = open(ChatInfoFragment::class, bundleOf(MessengerFragment.KEY_ARGS to arguments))

    fun openEditChat(arguments: EditChatArguments) = open(EditChatFragment::class, bundleOf(MessengerFragment.KEY_ARGS to arguments))

    fun openParticipants(arguments: ParticipantsArguments) = open(ParticipantsFragment::class, bundleOf(MessengerFragment.KEY_ARGS to arguments))

    /** The user picker, whose picked user is added to the chat or made its admin. */
    fun openRequestUserForAction(arguments: RequestUserForActionArguments) =
        open(RequestUserForActionFragment::class, bundleOf(MessengerFragment.KEY_ARGS to arguments))

    fun openGlobalSearch() = open(GlobalSearchFragment::class, bundleOf(MessengerFragment.KEY_ARGS to FragmentComponent()))

    fun openStarredList(deps: StarredListDeps) = open(StarredListFragment::class, bundleOf(MessengerFragment.KEY_ARGS to deps))

    fun openMediaBrowser(chatId: String) = openMediaBrowser(MediaBrowserDependencies(chatId))

    fun openMediaBrowser(arguments: MediaBrowserDependencies) =
        open(MediaBrowserFragment::class, bundleOf(MessengerFragment.KEY_ARGS to arguments))

    /** Opens the image viewer on [args]' current image, among its images. */
    fun openImageViewer(args: ImageViewerArgs) = open(ImageViewerFragment::class, bundleOf(MessengerFragment.KEY_ARGS to args))

    /** Goes back to the chat list under the current screen, or puts the chat list in place of all when there is none. */
    fun upToChatList() {
        val chatList = ViewCreator.createScreen(ChatListFragment::class, null)
        val stack = navigator.backStack()
        val index = stack.indexOfLast { it.key == chatList.key }
        val backStack = if (index >= 0) stack.subList(0, index) else emptyList()
        navigator.navigate(if (index >= 0) stack[index] else chatList, null, NavigationOptions(NavFlag.CLEAR_TASK, backStack = backStack))
    }

    fun routeAction(route: RouteAction) = performer.perform(route.source, route.action)

    /** Goes where [target] leads once the profile is signed in: at once if it is already. */
    fun navigate(target: NavigationTarget) {
        var subscription: Closeable? = null
        var done = false
        subscription = profile.userComponentHolder.subscribe {
            Handler(Looper.getMainLooper()).post {
                if (!done && !activity.isFinishing) performer.perform(target.source, target.action)
                done = true
                subscription?.close()
            }
        }
    }

    /** Tells the user that the start cannot be followed, and closes. */
    fun showError(error: ErrorMessage) {
        Toast.makeText(activity, R.string.messenger_link_error, Toast.LENGTH_LONG).show()
        activity.finish()
    }

    /** Shows the screen before the current one; with none before, closes the activity. */
    fun back() {
        if (!navigator.back()) activity.finish()
    }

    private fun open(fragment: KClass<out MessengerFragment<*>>, arguments: Bundle? = null) =
        navigator.navigate(ViewCreator.createScreen(fragment, arguments), null, NavigationOptions())
}
