/*
 * Builds 48 dp avatar bitmaps for chat notifications, shaped as circles or rounded squares. Each
 * loader first asks the image manager for the picture under a 400 ms timeout, then shapes the
 * bitmap with the avatar creator. If the URL is null or empty, or no bitmap arrives in time, it
 * draws a placeholder from a display name and key instead. Display names for users and
 * placeholders pass through resolveDisplayName, which uses the chat title in place of the member's
 * name when the chat's namespace uses the chat name for members.
 */
package com.yandex.messaging.internal.authorized.chat.notifications

import android.content.Context
import android.graphics.Bitmap
import chats.PersistentChat
import com.yandex.images.ImageManager
import com.yandex.messaging.internal.authorized.chat.NameReader
import com.yandex.messaging.internal.avatar.AvatarCreator
import com.yandex.messaging.internal.entities.ChatNamespaces
import com.yandex.messaging.internal.storage.AppDatabase2
import metrics.Dimens
import kotlinx.coroutines.withTimeoutOrNull
import messages.PlaceholderInfo
import text.toPlaceholderKey

class NotificationAvatarLoader(
    context: Context,
    private val nameReader: NameReader,
    private val persistentChat: PersistentChat,
    private val appDatabase: AppDatabase2,
    private val imageManager: ImageManager,
    private val avatarCreator: AvatarCreator
) {

    private val avatarSize = Dimens.dp(48)
    private val cornerRadius = Dimens.dp(10)

    suspend fun loadChatAvatar(): Bitmap {
        return loadCircleAvatarOrPlaceholder(nameReader.avatarUri, nameReader.displayName, nameReader.title)
    }

    /**
     * Duplicate guids are loaded only once, and the LinkedHashMap keeps them in first-seen order.
     * The 400 ms limit covers the whole loop, not each user. For example, with three guids where
     * the second is still loading at the deadline, only the first is returned. A guid with no
     * stored user gets a placeholder with an empty key.
     */
    suspend fun loadUsersAvatar(guids: List<String>): Map<String, Bitmap> {
        val result = LinkedHashMap<String, Bitmap>()
        // Whatever was loaded before the timeout is returned.
        withTimeoutOrNull(400L) {
            guids.distinct().forEach { guid ->
                val userInfo = appDatabase.usersDao().findByGuid(guid)
                result[guid] = loadCircleAvatarOrPlaceholder(
                    userInfo?.avatarUrl,
                    userInfo?.id ?: "",
                    resolveDisplayName(userInfo?.name)
                )
            }
        }
        return result
    }

    suspend fun loadCircleAvatarOrPlaceholder(avatarUrl: String?, key: String, displayName: String): Bitmap {
        return tryLoadCircleAvatar(avatarUrl) ?: avatarCreator.createCirclePlaceholder(avatarSize, displayName, key.toPlaceholderKey())
    }

    suspend fun loadSquareAvatar(avatarUrl: String?, key: String, displayName: String): Bitmap {
        return loadAvatar(avatarUrl)?.let {
            avatarCreator.toRoundedSquare(it, avatarSize, cornerRadius)
        } ?: avatarCreator.createSquarePlaceholder(avatarSize, cornerRadius, displayName, key.toPlaceholderKey())
    }

    suspend fun tryLoadCircleAvatar(avatarUri: String?): Bitmap? {
        return loadAvatar(avatarUri)?.let {
            avatarCreator.toCircle(it, avatarSize)
        }
    }

    /**
     * Null or empty URLs return null without calling the image manager. A load that has not
     * finished within 400 ms also yields null, so the callers draw a placeholder.
     */
    suspend fun loadAvatar(avatarUrl: String?): Bitmap? {
        if (avatarUrl.isNullOrEmpty()) {
            return null
        }
        return withTimeoutOrNull(400L) {
            imageManager.load(avatarUrl).width(avatarSize).height(avatarSize)
                .await()
                ?.bitmap
        }
    }

    fun createPlaceholder(info: PlaceholderInfo): Bitmap {
        return avatarCreator.createCirclePlaceholder(avatarSize, resolveDisplayName(info.displayName), (info.key ?: "").toPlaceholderKey())
    }

    fun resolveDisplayName(displayName: String?): String {
        return if (ChatNamespaces.usesChatNameForMembers(persistentChat.chatId)) {
            nameReader.title
        } else {
            displayName ?: ""
        }
    }
}
