/*
 * Fills a shared URL preview layout with a channel's data: a subtitle with the type and subscriber
 * count, the name, an optional description, and a navigation button that passes the chat id to the
 * click callback. Text is set right away on the calling thread. The avatar loads on the supplied
 * dispatcher inside a coroutine started in the base binder's scope, and the returned Job lets the
 * owner cancel that load.
 */
package com.yandex.messaging.internal.urlpreview.impl

import android.content.Context
import android.view.View
import com.yandex.images.ImageViews
import com.yandex.messaging.internal.avatar.MessengerAvatarLoader
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import previewbinding.UrlPreviewBinder
import previewbinding.UrlPreviewLayout
import ru.yandex.mobile.gasstations.R

internal class ChannelDataBinder(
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
        // The subtitle is the channel type label, a " • " separator, then the subscriber plural.
        // With 5 members it reads as the type, the separator and the plural form for 5. A null or
        // zero count adds no count text, so the string ends in the separator.
        val subtitle = StringBuilder(context.resources.getString(R.string.messaging_url_preview_channel_type)).apply {
            append(" \u2022 ")
            val _memberCount = memberCount ?: 0
            if (_memberCount > 0) {
                append(context.resources.getQuantityString(R.plurals.channel_subscribers_plural, _memberCount, _memberCount))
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

        previewLayout.navigationButton.setText(R.string.messaging_url_preview_navigate_to_channel)
        previewLayout.navigationButton.setOnClickListener { onClick(chatId) }

        // Only the avatar load leaves the scope's context; setImage runs after withContext
        // returns.
        return scope.launch {
            val avatar = withContext(dispatcher) { loadAvatar(avatarUrl, name) }
            ImageViews.setImage(previewLayout.avatar, avatar.bitmap, false, avatar.source)
        }
    }
}
