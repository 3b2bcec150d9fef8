package com.yandex.messaging.ui.timeline

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import chatinfo.ChatInfoUseCase
import chatinfoscreen.ChatInfoArguments
import com.yandex.bricks.Brick
import com.yandex.bricks.BrickSlot2
import com.yandex.bricks.BrickSlotView
import com.yandex.messaging.ChatRequests
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.team.gaps.CalcCurrentUserWorkflowUseCase
import com.yandex.messaging.internal.view.timeline.ChatTimelineViewController
import com.yandex.messaging.navigation.MessengerFragment
import com.yandex.messaging.ui.toolbar.MessengerToolbarConfig
import com.yandex.messaging.ui.toolbar.ToolbarBackWithCounterBrick
import di.ActivityComponentImpl
import displaychat.AvatarLoader
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.flowOf
import textformat.LastSeenDateFormatter

/**
 * The messenger activity's screen of one chat: the chat's toolbar (its name and status; a tap
 * opens the chat's info) over its timeline. The chat is the one that its arguments name. A file
 * that the user picks is attached to the message being written; the message that its arguments may name is quoted as the one
 * it replies to.
 */
class ChatTimelineFragment(
    activity: Activity,
    activityComponentAsync: Deferred<out ActivityComponent>
) : MessengerFragment<Unit>(activity, activityComponentAsync) {

    private var timeline: ChatTimelineViewController? = null

    private lateinit var filePicker: ActivityResultLauncher<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        filePicker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? -> uri?.let { timeline?.attach(it) } }
    }

    override suspend fun createBrick(): Brick {
        val component = activityComponentAsync.await() as ActivityComponentImpl
        val chatId = requireNotNull(arguments?.getString(KEY_CHAT_ID)) { "no chat to show" }
        val activity = requireActivity()
        val chatRequest = ChatRequests.existing(chatId)
        val chatInfoUseCase = ChatInfoUseCase(component.profileComponent)
        lateinit var content: TimelineToolbarContentBrick
        // The server keeps no threads, so no chat of it is a thread the user only reads.
        val statusUpdater = TimelineToolbarStatusUpdater(activity, { flowOf(false) }) { content.setStatusText(it) }
        content = TimelineToolbarContentBrick(
            activity, chatRequest, chatInfoUseCase, { statusUpdater }, AvatarLoader(activity, chatInfoUseCase),
            CalcCurrentUserWorkflowUseCase(), LastSeenDateFormatter(),
        )
        content.getView().setOnClickListener { component.router.openChatInfo(ChatInfoArguments(chatId)) }
        val backButton = ToolbarBackWithCounterBrick(activity, component.router)
        val toolbar = TimelineToolbarUi(activity, MessengerToolbarConfig(), content, chatRequest) { backButton }
        val timeline = ChatTimelineViewController(activity, chatRequest, component.profileComponent, component.router::openImageViewer) { filePicker.launch(ANY_FILE) }
        this.timeline = timeline
        @Suppress("DEPRECATION")
        arguments?.getParcelable<ServerMessageRef>(KEY_REPLY_TO)?.let(timeline::reply)
        return ScreenBrick(toolbar.rootView(), timeline)
    }

    /** The toolbar's view over the timeline, which takes the rest of the height. */
    private class ScreenBrick(toolbar: View, timeline: Brick) : Brick() {
        private val root = LinearLayout(toolbar.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            val slot = BrickSlotView(context)
            addView(slot, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            BrickSlot2(slot).show(timeline)
        }

        override fun getView(): View = root
    }

    companion object {
        const val KEY_CHAT_ID = "Messaging.Arguments.ChatId"

        /** The message that the next one written replies to, quoted over the input once the chat opens. */
        const val KEY_REPLY_TO = "Messaging.Arguments.ReplyTo"

        private const val ANY_FILE = "*/*"
    }
}
