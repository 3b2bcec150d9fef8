/*
 * Shows a preview card for a chat or channel link inside a timeline message and paints its bubble
 * background. Construction gets the container from a view stub and looks up the avatar, text and
 * button views once. show picks a channel or chat binder from the chat id's namespace, binds it on
 * the main thread and keeps the avatar-loading Job, which hide and unbind cancel. A click on the
 * navigation button opens the chat and reports the click, and a long click goes to a listener
 * built from this preview.
 */
package com.yandex.messaging.internal.urlpreview.impl

import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.drawable.DrawableCompat
import assertions.Assertions
import clickhandling.UrlPreviewClickHandler
import com.yandex.messaging.internal.avatar.MessengerAvatarLoader
import com.yandex.messaging.internal.entities.ChatNamespaces
import com.yandex.messaging.internal.urlpreview.UrlPreviewBackgroundStyle
import com.yandex.messaging.internal.urlpreview.reporter.UrlPreviewReporter
import com.yandex.messaging.ui.timeline.TimelineBubbles
import coroutines.DispatcherProvider
import kotlinx.coroutines.Job
import previewbinding.PreviewLongClickListener
import previewbinding.UrlPreviewLayout
import previewdata.UrlPreviewData
import previewjob.UrlPreviewJob
import ru.yandex.mobile.gasstations.R
import units.DisplayUnits
import viewstub.ViewStubWrapperImpl

internal class ChatUrlPreview(
    data: UrlPreviewData.Chat,
    private val previewHolder: View,
    private val clickHandler: UrlPreviewClickHandler,
    private val avatarLoader: MessengerAvatarLoader,
    private val dispatchers: DispatcherProvider,
    private val previewReporter: UrlPreviewReporter
) : UrlPreviewJob<UrlPreviewData.Chat>(data) {

    private val context = previewHolder.context
    /**
     * Reading view here gets the container during construction, so the view lookups below can run
     * in their initializers.
     */
    private val container = ViewStubWrapperImpl<View>(
        this.previewHolder,
        R.id.chat_url_preview_container_stub,
        R.id.chat_url_preview_container,
        R.layout.msg_v_url_preview_chat,
    ).view

    private val previewLayout = UrlPreviewLayout(
        avatar = container.findViewById(R.id.chat_avatar),
        info = container.findViewById(R.id.chat_preview_info),
        title = container.findViewById(R.id.chat_preview_title),
        description = container.findViewById(R.id.chat_preview_description),
        navigationButton = container.findViewById(R.id.chat_preview_navigation_button)
    )

    private val messageStatus = container.findViewById<View>(R.id.chat_url_preview_message_status)

    private var job: Job? = null

    /**
     * This is the default corner style. drawBubble asks it for the pattern that matches the
     * message direction and its header or footer position.
     */
    override var backgroundStyle: UrlPreviewBackgroundStyle = UrlPreviewBackgroundStyle.LowHalfCorners

    init {
        this.previewHolder.requestLayout()
        previewLayout.navigationButton.setOnLongClickListener(PreviewLongClickListener(this))
    }

    /**
     * hide and unbind do the same work: collapse the card and cancel any pending avatar load, then
     * drop the Job reference.
     */
    override fun hide() {
        container.visibility = View.GONE
        job?.cancel()
        job = null
    }

    override fun unbind() {
        container.visibility = View.GONE
        job?.cancel()
        job = null
    }

    override fun show() {
        // Binding writes to views and starts the avatar coroutine, so it must run on the main
        // thread.
        Assertions.assertMainThread()

        container.visibility = View.VISIBLE
        val dispatcher = dispatchers.io

        // Channels are told apart from other chats by the chat id's namespace. Both branches pass
        // the same arguments, and only the chosen binder's labels and avatar URI handling differ.
        // The click lambda gets the chat id from the binder, opens it together with the original
        // link, then reports the open-button click.
        job = if (ChatNamespaces.isChannel(data.chatId)) {
            ChannelDataBinder(
                context = context,
                avatarLoader = avatarLoader,
                onClick = {
                    clickHandler.openChat(data.url, it)
                    previewReporter.reportClick(data, UrlPreviewReporter.Element.OpenButton)
                },
                dispatcher = dispatcher,
                url = data.url,
                chatId = data.chatId,
                name = data.name,
                description = data.description,
                avatarUrl = data.avatarUrl,
                memberCount = data.memberCount
            )
        } else {
            ChatDataBinder(
                context = context,
                avatarLoader = avatarLoader,
                onClick = {
                    clickHandler.openChat(data.url, it)
                    previewReporter.reportClick(data, UrlPreviewReporter.Element.OpenButton)
                },
                dispatcher = dispatcher,
                url = data.url,
                chatId = data.chatId,
                name = data.name,
                description = data.description,
                avatarUrl = data.avatarUrl,
                memberCount = data.memberCount
            )
        }.bindTo(previewLayout)
    }

    override fun drawBubble(
        messageContainer: ViewGroup,
        bubbles: TimelineBubbles,
        canvas: Canvas,
        isHeader: Boolean,
        isFooter: Boolean,
        isOutgoing: Boolean
    ) {
        val context = previewHolder.context
        val drawable = TimelineBubbles.getBubbleDrawable(
            bubbles,
            context,
            backgroundStyle.cornersPattern(isOutgoing, isHeader, isFooter)
        )

        // The drawable is inset by a 2 dp stroke on each side. At a density of 3 that is 6 px, so
        // a message spanning x 0–300 with the card at y 100–400 gets bounds (6, 106, 294, 394).
        // Horizontal edges come from the message container and vertical edges from the card, so
        // the bubble covers only the preview's height.
        val strokeWidth = DisplayUnits.dpToPx(2f)
        val left = messageContainer.left + strokeWidth
        val top = container.top + strokeWidth
        val right = messageContainer.right - strokeWidth
        val bottom = container.bottom - strokeWidth

        // This gives the drawable the holder's layout direction, so its corners follow
        // right-to-left layouts.
        DrawableCompat.setLayoutDirection(drawable, previewHolder.layoutDirection)
        drawable.setBounds(left, top, right, bottom)

        drawable.draw(canvas)
    }

    override fun getMessageStatus(): View? {
        return messageStatus
    }

    override fun getContainer(): View {
        return container
    }
}
