/*
 * Binds an incoming text message row: after the base binding it records an incoming state, asks a
 * lazily obtained preview presenter to render a link preview into the preview container, and fills
 * a vertical list of chat actions from the message payload. The same presenter serves bind, draw,
 * recycle and release, so release first recycles and then drops its pending loader and
 * subscription. Drawing paints an actions background behind the list only while the list is
 * visible, then lets the presenter draw over the bubble.
 */
package com.yandex.messaging.internal.view.timeline

import android.graphics.Canvas
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import chatactions.ChatActionsAdapter
import com.yandex.messaging.ui.timeline.TimelineBubbles
import cursors.MessageCursor
import decorations.DrawableDividerDecoration
import ru.yandex.mobile.gasstations.R
import themeutils.getColorFromAttr
import timelinecommon.MessageViewHolderDependencies
import timelinecommon.TextMessageState
import urlpreview.UrlPreviewPresenter
import viewutils.findRequiredView
import viewutils.inflate

class OtherTextMessageViewHolder(dependencies: MessageViewHolderDependencies) :
    BaseMessageViewHolder(dependencies.context.inflate(R.layout.msg_vh_chat_other_message_item), dependencies) {

    /**
     * Resolved from the provider on first access and kept; the nullable cast means every use goes
     * through a null check, so a null presenter simply skips previews.
     */
    val urlPreviewPresenter by lazy { messageComponent.urlPreviewPresenterProvider.get() as UrlPreviewPresenter? }
    val actionsView: RecyclerView = itemView.findRequiredView(R.id.chat_actions) as RecyclerView

    override fun bind(cursor: MessageCursor, callbacks: TimelineViewHolder.ViewHolderCallbacks) {
        // Removes the preview view left by the previous message before rebinding, since the holder
        // is reused for other rows.
        urlPreviewView?.let { urlPreviewContainer.removeView(it) }
        super.bind(cursor, callbacks)

        messageComponent.linkStyle.linkColor = itemView.context.getColorFromAttr(R.attr.messagingIncomingLinkColor)
        actionsView.adapter = messageComponent.chatActionsAdapter
        actionsView.overScrollMode = View.OVER_SCROLL_NEVER
        val divider = ContextCompat.getDrawable(itemView.context, R.drawable.msg_divider_chat_action)
            ?: throw RuntimeException("No drawable found")
        // The holder is rebound many times, so the divider is added only when the list has no
        // decoration yet; adding it on every bind would stack dividers.
        if (actionsView.itemDecorationCount == 0) actionsView.addItemDecoration(DrawableDividerDecoration(divider))
        actionsView.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)

        messageState = TextMessageState.IncomingTextState(cursor.timestamp(), cursor.authorId())
        val messageData = cursor.messageData()
        val text = messageData.text
        val timelineReader = urlPreviewContainer.maxWidth()
        // A null flag counts as enabled: only an explicit true suppresses the preview, and a
        // message without text never gets one.
        if (messageData.urlPreviewDisabled != true && text != null) {
            urlPreviewPresenter?.showUrlPreview(
                container = urlPreviewContainer,
                viewHolder = this,
                chatId = cursor.chatId(),
                fromId = cursor.fromId(),
                text = text,
                textSpans = messageData.textSpans,
                timelineReader = timelineReader,
                transitionEnabled = cursor.isTransitionEnabled(),
                asyncPreviewLoading = cursor.asyncPreview() != null
            )
        }
        val actions = cursor.customPayload()?.actions?.toList()?.toTypedArray()
        // Both a missing payload and a missing action list arrive here as null; either case, or an
        // empty list, hides the list and resets the shared adapter to the empty set, so it never
        // shows the previous message's buttons.
        if (actions == null || actions.isEmpty()) {
            actionsView.isVisible = false
            val adapter = messageComponent.chatActionsAdapter
            adapter.actions = ChatActionsAdapter.EMPTY_ACTIONS
            adapter.notifyDataSetChanged()
        } else {
            messageComponent.linkStyle.linkColor = itemView.context.getColorFromAttr(R.attr.messagingIncomingLinkColor)
            val adapter = messageComponent.chatActionsAdapter
            adapter.actions = actions
            adapter.notifyDataSetChanged()
            actionsView.isVisible = true
        }
    }

    override fun onRecycle() {
        super.onRecycle()
        urlPreviewPresenter?.recycle()
    }

    override fun draw(canvas: Canvas, bubbles: TimelineBubbles, isTop: Boolean, isSolo: Boolean) {
        super.draw(canvas, bubbles, isTop, isSolo)
        if (actionsView.isVisible) {
            // A solo bubble and a grouped one take different backgrounds; the rectangle spans the
            // bubble horizontally and the actions list vertically.
            val actionsBackground = if (isSolo) bubbles.actionsBackground else bubbles.actionsGroupBackground
            actionsBackground.setBounds(bubbleView.left, actionsView.top, bubbleView.right, actionsView.bottom)
            actionsBackground.draw(canvas)
        }
        // The last argument is false here and true in the own-message holder.
        urlPreviewPresenter?.draw(bubbleView, bubbles, canvas, isTop, isSolo, false)
    }

    override fun release() {
        onRecycle()
        // Drops any pending preview loading
        urlPreviewPresenter?.let { presenter ->
            presenter.loadingDisposable?.close()
            presenter.loadingDisposable = null
            presenter.previewLoader?.cancel()
            presenter.previewLoader = null
        }
    }

    override fun isOwnMessage(): Boolean = false

    companion object
}
