/*
 * Fills the shared URL preview layout with a group chat's data, like the channel binder but with
 * chat-specific type, member plural and button labels. Labels, title and description are set at
 * once. The avatar fetch runs as a coroutine in the base binder's scope, and its Job is returned
 * so the caller can cancel it when the preview is hidden.
 */
package com.yandex.messaging.internal.urlpreview.impl

import android.content.Context
import android.view.View
import com.yandex.images.ImageViews
import com.yandex.messaging.internal.avatar.MessengerAvatarLoader
import com.yandex.messaging.internal.images.MessengerImageUriHandler
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import previewbinding.UrlPreviewBinder
import previewbinding.UrlPreviewLayout
import ru.yandex.mobile.gasstations.R

internal class ChatDataBinder(
    context: Context,
    avatarLoader: MessengerAvatarLoader,
    onClick: (String) -> Unit,
    dispatcher: CoroutineDispatcher,
    url: String,
    chatId: String,
    name: String,
    description: String?,
    avatarUrl: String?,
    memberCount: Int?
) : UrlPreviewBinder(
    context = context,
    avatarLoader = avatarLoader,
    dispatcher = dispatcher,
    chatId = chatId,
    name = name,
    description = description,
    avatarUrl = avatarUrl,
    memberCount = memberCount,
    onClick = onClick
) {

    override fun bindTo(previewLayout: UrlPreviewLayout): Job {
        val subtitle = StringBuilder(context.resources.getString(R.string.messaging_url_preview_chat_type)).apply {
            append(" \u2022 ")
            // This local shadows the inherited nullable count so the plural lookup gets a non-null
            // Int. A null count is treated as zero, which skips the member text and leaves only
            // the type label and separator.
            val memberCount: Int = memberCount ?: 0
            if (memberCount > 0) {
                append(context.resources.getQuantityString(R.plurals.chat_members_plural, memberCount, memberCount))
            }
        }

        previewLayout.info.text = subtitle.toString()
        previewLayout.title.text = name

        if (description != null) {
            previewLayout.description.visibility = View.VISIBLE
            previewLayout.description.text = description
        } else {
            previewLayout.description.visibility = View.GONE
        }

        previewLayout.navigationButton.setText(R.string.messaging_url_preview_navigate_to_chat)
        previewLayout.navigationButton.setOnClickListener { onClick(chatId) }

        return scope.launch {
            // The raw avatar URL is turned into an image URI before loading, still on the scope's
            // context. Only the load itself switches to the dispatcher, and the image is set once
            // withContext returns.
            val avatarUrl: String? = avatarUrl?.let { MessengerImageUriHandler.toImageUri(it) }
            val avatar = withContext(dispatcher) { loadAvatar(avatarUrl, name) }
            ImageViews.setImage(previewLayout.avatar, avatar.bitmap, false, avatar.source)
        }
    }
}
