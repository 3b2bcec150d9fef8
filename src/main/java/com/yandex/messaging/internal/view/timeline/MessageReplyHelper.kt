/*
 * Manages the reply area of a message view: the reply layout inside a view stub, the current reply
 * data, its subscriptions, and a voice reply controller. unbind drops the reply data and releases
 * the message observer and the reply handle, then sets each to null, so a second call does
 * nothing. hideVoiceReply acts only while voiceActive is true. It cancels the controller's child
 * jobs, puts an empty brick into its slot and runs the onHidden callback once.
 */
package com.yandex.messaging.internal.view.timeline

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import brickutils.emptyBrick
import com.yandex.messaging.internal.SpannableMessageObservable
import com.yandex.messaging.internal.entities.ReplyData
import concurrency.cancelChildren
import core.Cancelable
import providers.Provider
import replies.ReplyStateHolder
import ru.yandex.mobile.gasstations.R
import stubs.ViewStubWrapper
import users.DisplayUserObservable
import viewholders.MessageViewHolderDependencies
import java.util.Objects

internal class MessageReplyHelper(
    private val rootView: View,
    dependencies: MessageViewHolderDependencies,
    private val componentProvider: Provider<TaskExecutor>,
    private val replyCallback: (Long) -> Unit,
) {

    private val messageObservable = dependencies.spannableMessageObservable

    private val replyController = dependencies.displayUserObservable

    private val imageManagerProvider = dependencies.imageManagerProvider

    private val eventReporter = dependencies.experimentConfig

    private val voiceReplyLauncher = dependencies.fileIcons

    private val replyStateHolder = run {
        // Throws NullPointerException when replyStateProvider is null; ReplyStateHolder itself is
        // built without the provider.
        Objects.requireNonNull(dependencies.replyStateProvider)
        ReplyStateHolder()
    }

    val replyViewStub = ViewStubWrapper<ConstraintLayout>(rootView, R.id.reply, R.id.reply)

    /**
     * The controller is resolved from the component provider on first access; the code here reads
     * it only when voiceActive is true.
     */
    private val voiceController = lazy {
        componentProvider.get().voiceReplyControllerProvider.get()
    }

    private var voiceActive = false

    private lateinit var avatarView: ImageView
    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var contentView: View

    private var replyData: ReplyData? = null
    private var replyHandle: DisplayUserObservable.Subscription? = null
    private var messageObserver: Cancelable? = null
    private var messageObservableHandle: SpannableMessageObservable.Subscription? = null

    fun unbind() {
        replyData = null
        // Each reference is cancelled or closed before it is set to null.
        messageObserver?.cancel()
        messageObserver = null
        replyHandle?.close()
        replyHandle = null
    }

    fun hideVoiceReply() {
        if (voiceActive) {
            val controller = voiceController.value
            // Child jobs in the controller's scope are cancelled before its brick is replaced.
            cancelChildren(controller.scope.context, null)
            // Replace the voice reply brick with an empty one
            controller.slot = controller.slot.insert(controller.activity.emptyBrick())
            // onHidden runs at most once per activation because it is cleared right after it runs.
            controller.onHidden?.invoke()
            controller.onHidden = null
            voiceActive = false
        }
    }

}
