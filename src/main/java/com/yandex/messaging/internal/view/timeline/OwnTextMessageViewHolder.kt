/*
 * Binds an outgoing text message row: it sets the outgoing link colour, clears the previous
 * preview view, runs the base binding, records an outgoing state and asks the preview presenter to
 * render a link preview from the text. The same presenter is used by draw, recycle and release,
 * and release recycles before cancelling any loading still pending.
 */
package com.yandex.messaging.internal.view.timeline

import android.graphics.Canvas
import com.yandex.messaging.ui.timeline.TimelineBubbles
import cursors.MessageCursor
import ru.yandex.mobile.gasstations.R
import themeutils.getColorFromAttr
import timelinecommon.MessageViewHolderDependencies
import timelinecommon.TextMessageState
import urlpreview.UrlPreviewPresenter
import viewutils.inflate

class OwnTextMessageViewHolder(dependencies: MessageViewHolderDependencies) :
    BaseMessageViewHolder(dependencies.context.inflate(R.layout.msg_vh_chat_own_message_item), dependencies) {

    /**
     * Obtained once on first access; the non-null cast lets every call use the presenter directly
     * without null checks.
     */
    val urlPreviewPresenter by lazy { messageComponent.urlPreviewPresenterProvider.get() as UrlPreviewPresenter }

    override fun bind(cursor: MessageCursor, callbacks: TimelineViewHolder.ViewHolderCallbacks) {
        // Set before the base binding, whereas the incoming holder sets its colour after it.
        messageComponent.linkStyle.linkColor = itemView.context.getColorFromAttr(R.attr.messagingOutgoingLinkColor)
        urlPreviewView?.let { urlPreviewContainer.removeView(it) }
        super.bind(cursor, callbacks)

        messageState = TextMessageState.OutgoingTextState(cursor.timestamp())
        val messageData = cursor.messageData()
        val text = messageData.text
        val timelineReader = urlPreviewContainer.maxWidth()

        // A null flag leaves previews on; messages without text are skipped.
        if (messageData.urlPreviewDisabled != true && text != null) {
            urlPreviewPresenter.showUrlPreview(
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
    }

    override fun onRecycle() {
        // The presenter is recycled before the base class, the reverse of the incoming holder's
        // order.
        urlPreviewPresenter.recycle()
        super.onRecycle()
    }

    override fun draw(canvas: Canvas, bubbles: TimelineBubbles, isTop: Boolean, isSolo: Boolean) {
        super.draw(canvas, bubbles, isTop, isSolo)
        urlPreviewPresenter.draw(bubbleView, bubbles, canvas, isTop, isSolo, true)
    }

    override fun release() {
        onRecycle()
        // Drops any pending preview loading
        val presenter = urlPreviewPresenter
        // Closing and nulling the subscription and the loader means a second release finds nothing
        // left to cancel.
        presenter.loadingDisposable?.close()
        presenter.loadingDisposable = null
        presenter.previewLoader?.cancel()
        presenter.previewLoader = null
    }

    override fun isOwnMessage(): Boolean = true

    companion object
}
