/*
 * Shows a chat's title, avatar and status line in the timeline toolbar. On attach it starts avatar
 * loading and collects the chat info flow. Each info value is copied into the shared
 * TimelineToolbarStatusUpdater, a response-time text is built from it, and the status is
 * refreshed. For threads, the reader-status flow runs in the updater's resumeScope, is cancelled
 * on pause and is relaunched on resume. Detach cancels the updater's attach-scoped work and clears
 * its subscriptions.
 */
package com.yandex.messaging.ui.timeline

import android.app.Activity
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import displaychat.AvatarLoader
import displaychat.ChatItemView

import chatinfo.ChatInfoUseCase

import disposable.Disposable
import com.yandex.bricks.Brick
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.extension.flow.launchIn
import com.yandex.messaging.internal.ChatInfo
import com.yandex.messaging.internal.ThreadChatRequest
import com.yandex.messaging.internal.avatar.AvatarImageView
import com.yandex.messaging.internal.net.Error
import com.yandex.messaging.internal.team.gaps.CalcCurrentUserWorkflowUseCase

import di.InstanceProvider

import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch

import textformat.LastSeenDateFormatter

import theme.ActivityDrawables

import util.ChatAvatarSubscriptionDelegate
import util.dpToPx

import ru.yandex.mobile.gasstations.R

class TimelineToolbarContentBrick(
    private val activity: Activity,
    private val chatRequest: ChatRequest,
    private val getChatInfoUseCase: ChatInfoUseCase,
    private val statusUpdater: InstanceProvider<TimelineToolbarStatusUpdater>,
    private val displayChatObservable: AvatarLoader,
    private val calcCurrentUserWorkflowUseCase: CalcCurrentUserWorkflowUseCase,
    private val lastSeenDateFormatter: LastSeenDateFormatter
): Brick(), ChatItemView {

    private val view: View = inflate(activity, R.layout.msg_b_chat_toolbar_content)
    private val titleView: TextView = view.findViewById(R.id.messaging_toolbar_title)
    private val statusView: TextView = view.findViewById(R.id.messaging_toolbar_status)
    private val avatarView: AvatarImageView = view.findViewById(R.id.messaging_toolbar_avatar)
    private val progressBar: ProgressBar = view.findViewById(R.id.messaging_toolbar_progressbar)
    private var pendingStatus: String? = null
    /**
     * Set in launchReaderStatus and cleared in onBrickPause, so onBrickResume relaunches the
     * reader-status flow only when it is not already running.
     */
    private var readerStatusLaunched = false

    private var chatAvatarSubscription: Disposable? by ChatAvatarSubscriptionDelegate()

    init {
        avatarView.setOnlineIndicatorSize(
            avatarView.resources.getDimensionPixelSize(R.dimen.online_indicator_height_and_width_small)
        )
    }

    override fun getView(): View = view

    override fun onBrickAttach() {
        super.onBrickAttach()
        val timelineToolbarStatusUpdater = statusUpdater.get()
        timelineToolbarStatusUpdater.onAttach()
        requestChatAvatar()
        // Collected in brickScope. Every emission updates the shared updater first and then calls
        // requestUserGapIfNeeded.
        getChatInfoUseCase(chatRequest).onEach { info ->
            statusUpdater.get().apply {
                // This is true only while the updater has no chatInfo, so this path launches
                // reader status at most once. Later launches come from onBrickResume.
                val firstUpdate = chatInfo == null
                hasChatonomusOrPolicyMessages = info.isPrivate
                isThreadParticipant = info.isThreadParticipant
                isInThreads = info.isInThreads
                chatInfo = info

                if (firstUpdate && info.isThread) {
                    launchReaderStatus(info)
                }
                // Response time comes in seconds; a week or longer shows no status
                responseTimeStatusText = info.responseTime?.let { responseTime ->
                    val resources = context.resources
                    val prefix = resources.getString(R.string.chat_status_response_time)
                    // Integer division truncates at each step. For example, 5400 seconds gives 90
                    // minutes, then 1 hour, so the hours string is used with 1. 604800 seconds
                    // reaches 7 days, which gives null.
                    val seconds = responseTime.toInt()
                    val duration = if (seconds < 60) {
                        resources.getString(R.string.chat_status_response_time_seconds, seconds)
                    } else {
                        val minutes = seconds / 60
                        if (minutes < 60) {
                            resources.getString(R.string.chat_status_response_time_minutes, minutes)
                        } else {
                            val hours = minutes / 60
                            if (hours < 24) {
                                resources.getString(R.string.chat_status_response_time_hours, hours)
                            } else {
                                val days = hours / 24
                                if (days < 7) {
                                    resources.getString(R.string.chat_status_response_time_days, days)
                                } else {
                                    null
                                }
                            }
                        }
                    }
                    // Prefix and duration are joined with a space. A null duration makes the whole
                    // let null, and orEmpty turns that into an empty status text.
                    duration?.let { String.format("%s %s", prefix, it) }
                }.orEmpty()
                updateStatus()
            }
            // This runs on every info emission, so each change can start another coroutine that
            // sets the avatar border.
            requestUserGapIfNeeded(info)
        }.launchIn(brickScope)
    }

    private fun requestUserGapIfNeeded(chatInfo: ChatInfo) {
        // Only private chats that are not saved messages and have an addressee id qualify. A null
        // workflow leaves the border colour unchanged.
        if (chatInfo.isPrivate && !chatInfo.isSavedMessages) {
            val userId = chatInfo.addresseeId ?: return
            brickScope.launch {
                val workflow = calcCurrentUserWorkflowUseCase(userId) ?: return@launch
                avatarView.setBorderColor(ContextCompat.getColor(activity, workflow.mainColor))
            }
        }
    }

    override fun onBrickResume() {
        super.onBrickResume()
        statusUpdater.get().onResume()
        val info = statusUpdater.get().chatInfo
        // Relaunches the flow that onBrickPause cancelled. Before the first chat info arrives,
        // info is null and the attach flow handles the launch instead.
        if (!readerStatusLaunched && info != null && info.isThread) {
            launchReaderStatus(info)
        }
    }

    // Launched in resumeScope, whose children are cancelled in onBrickPause; onBrickResume
    // launches it again.
    private fun launchReaderStatus(info: ChatInfo) {
        readerStatusLaunched = true
        with(statusUpdater.get()) {
            isUserReaderUseCase(ThreadChatRequest(info.chatId)).launchIn(resumeScope) { updateStatus() }
        }
    }

    override fun onBrickPause() {
        super.onBrickPause()
        // cancelChildren stops the reader-status job but leaves resumeScope usable for the next
        // resume.
        statusUpdater.get().resumeScope.coroutineContext.cancelChildren()
        readerStatusLaunched = false
    }

    override fun onBrickDetach() {
        super.onBrickDetach()
        chatAvatarSubscription = null
        with(statusUpdater.get()) {
            // Only attach-time work is reset here. chatInfo stays set, so after a reattach no info
            // counts as a first update, and reader status then starts from onBrickResume.
            attachScope.coroutineContext.cancelChildren()
            chatSubscription = null
            statusSubscription = null
        }
    }

    override fun setNameAndAvatar(name: String, avatarDrawable: Drawable) {
        // An empty name means the chat is not loaded yet. A placeholder title and the spinner are
        // shown, and the avatar drawable is ignored.
        if (TextUtils.isEmpty(name)) {
            titleView.setText(R.string.chat_list_progress_title)
            setLoading(true)
        } else {
            titleView.text = name
            setLoading(false)
            avatarView.setImageDrawable(avatarDrawable)
        }
    }

    fun setLoading(loading: Boolean) {
        // Loading swaps the spinner for the avatar, status and title. GONE removes these views
        // from the layout rather than just hiding them.
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        avatarView.visibility = if (loading) View.GONE else View.VISIBLE
        statusView.visibility = if (loading) View.GONE else View.VISIBLE
        titleView.visibility = if (loading) View.GONE else View.VISIBLE
    }

    fun setStatusText(status: CharSequence?) {
        // Resets the drawable and the themed colour so styling left by
        // setStatusWithDrawableAndColor does not carry over.
        statusView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        statusView.setTextColor(
            ActivityDrawables.getColorFromAttr(activity, R.attr.messagingToolbarStatusTextColor)
        )
        if (TextUtils.isEmpty(status)) {
            // INVISIBLE keeps the status line's space, unlike the GONE used in setLoading.
            statusView.visibility = View.INVISIBLE
        } else {
            statusView.text = status
            statusView.visibility = View.VISIBLE
        }
    }

    fun setStatusWithDrawableAndColor(status: String, d: Drawable?, color: Int, spacingDp: Int) {
        // setStatusText must run first because it resets colour and drawable. The values set after
        // it then override those resets.
        setStatusText(status)
        statusView.setTextColor(color)
        statusView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null)
        // spacingDp is converted to pixels before it is used as padding.
        statusView.compoundDrawablePadding = spacingDp.dpToPx()
    }

    fun showError(error: Error) {
        titleView.setText(R.string.chat_list_error_title)
        setLoading(false)
        avatarView.setImageResource(R.drawable.msg_ic_avatar_chat_fail)
        // Reference comparison. Only an invalid invite link gets a toast; other errors just show
        // the error title and the failure avatar.
        if (error === Error.INVITE_LINK_INVALID) {
            Toast.makeText(
                activity,
                activity.getString(R.string.error_invalid_invite_link),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun requestChatAvatar() {
        // Replaces the previous subscription and passes this brick as the ChatItemView, using the
        // 36dp avatar size resource.
        chatAvatarSubscription =
            displayChatObservable.subscribe(chatRequest, R.dimen.avatar_size_36, this)
    }
}
