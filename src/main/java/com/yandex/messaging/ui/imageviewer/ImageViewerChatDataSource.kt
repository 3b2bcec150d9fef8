/*
 * Supplies image viewer pages from a chat. The first items come straight from the preview and
 * gallery passed in, while later ranges are read from message storage: an image message gives one
 * entry and a gallery message gives one entry per item. Every entry then goes through
 * toPagedItems, which adds per-message actions, the cached file path and a formatted date. That
 * step relies on a chat scope that is created lazily the first time it is needed.
 */
package com.yandex.messaging.ui.imageviewer

import com.yandex.messaging.internal.ChatInfo
import com.yandex.messaging.ChatRequests
import com.yandex.messaging.internal.authorized.UserComponentHolder
import com.yandex.messaging.internal.authorized.chat.ChatRegistry
import com.yandex.messaging.internal.entities.GalleryMessageData
import com.yandex.messaging.internal.entities.ImageMessageData
import com.yandex.messaging.internal.images.MessengerImageUriHandler
import com.yandex.messaging.internal.storage.AppDatabase2
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import com.yandex.messaging.paging.PagedDataSource
import com.yandex.messaging.paging.chat.ChatPagedDataSource
import com.yandex.messaging.paging.chat.RequestMessageType

import formatting.DateFormatter

import imageviewer.ImageViewerItem

import logging.ErrorLogger

import pagingdeps.PagingDependencies

import java.util.Date
import java.util.concurrent.TimeUnit

class ImageViewerChatDataSource(
    chatId: String,
    private val preview: ImageViewerInfo,
    private val gallery: List<ImageViewerInfo>,
    private val cacheStorage: AppDatabase2,
    storage: MessengerCacheStorage,
    authorized: UserComponentHolder,
    private val chatScopeFactory: ChatRegistry.Factory,
    private val dateFormatter: DateFormatter,
    private val messageActions: ImageViewerMessageActions?,
    pagingDependencies: PagingDependencies,
    reversed: Boolean,
) : ChatPagedDataSource<ImageViewerItem>(
    chatId, storage, authorized, pagingDependencies, reversed
) {

    /**
     * Passed unchanged into every queryMessages call in loadRange.
     */
    private val pageSizes = intArrayOf(1, 10)

    /**
     * Built once on first access. If chatInfo() gives null, that null is kept, so every later item
     * gets no actions and no path.
     */
    private val chatScope = lazy {
        chatInfo()?.let { chatScopeFactory.create(ChatRequests.existing(it.chatId)) }
    }

    /**
     * Delivers two results in a row: first the preview alone, then the gallery list. Both are
     * converted through toPagedItems before they reach the callback.
     */
    override fun loadInitial(callback: PagedDataSource.Callback<ImageViewerItem>) {
        ErrorLogger.checkThread()
        callback.onResult(
            PagedDataSource.LoadResult(listOf(preview).toPagedItems(), true, true)
        )

        callback.onResult(
            PagedDataSource.LoadResult(gallery.toPagedItems(), true, true)
        )
    }

    override fun loadRange(
        chat: ChatInfo,
        aroundTimestamp: Long,
        from: Long,
        count: Int
    ): List<ImageViewerItem> {
        // Storage is queried below, so this must be called off the main thread.
        ErrorLogger.assertNotMainThread()
        val range = messagesStorage.queryMessages(
            chat.chatId, aroundTimestamp, from, count, pageSizes, reversed
        )
        val result = mutableListOf<ImageViewerInfo>()
        for (i in 0 until range.count) {
            range.moveToPosition(i)
            // Message kinds other than image and gallery fall through the when and add nothing to
            // the result.
            when (val message = range.messageData()) {
                is ImageMessageData -> {
                    val uri = MessengerImageUriHandler.createUri(message.fileId)
                    // The name falls back from fileName to fileId and then to an empty string, and
                    // a missing width or height becomes -1.
                    result.add(
                        ImageViewerInfo(
                            range.localRef(),
                            uri,
                            message.fileName ?: message.fileId ?: "",
                            message.width ?: -1,
                            message.height ?: -1,
                            message.animated,
                            message.fileSize(),
                            message.fileSource,
                            null,
                            null,
                            message.fileId
                        )
                    )
                }

                is GalleryMessageData -> {
                    // The gallery items are reversed in place to follow the paging direction
                    if (reversed) {
                        // reverse() changes the message's own items list, not a copy, so anything
                        // else reading that same list sees the new order.
                        message.items.reverse()
                    }
                    // Every item from one gallery message carries the same localRef, so they all
                    // share one messageRef when actions, path and date are looked up.
                    val imagesData = message.items.map {
                        ImageViewerInfo.fromImage(
                            range.localRef(),
                            it,
                            null,
                            null
                        )
                    }
                    result.addAll(imagesData)
                }
            }
        }
        range.close()
        // Conversion runs after the cursor is closed, so toPagedItems only works on the collected
        // ImageViewerInfo list.
        return result.toPagedItems()
    }

    /**
     * Builds one ImageViewerItem per info. An entry without a messageRef gets null actions, a null
     * path and a null date.
     */
    fun List<ImageViewerInfo>.toPagedItems(): List<ImageViewerItem> =
        map { info ->
            val messageActionsData =
                if (messageActions != null) {
                    // The object returned by actionsFor is changed in place: each action that
                    // messageActions forbids is cleared, and its displayMode replaces the
                    // provider's value.
                    info.messageRef?.let { ref ->
                        chatScope.value?.actionsProvider()?.actionsFor(ref)?.apply {
                            if (!messageActions.canShare) shareAction = null
                            if (!messageActions.canForward) forwardAction = null
                            if (!messageActions.canDelete) deleteAction = null
                            if (!messageActions.canReply) replyAction = null
                            if (!messageActions.canSave) saveAction = null
                            displayMode = messageActions.displayMode
                        }
                    }
                } else {
                    null
                }
            // The file cache is asked for a path only when the chat scope knows a file id for this
            // message.
            val path =
                info.messageRef?.let { ref ->
                    chatScope.value?.messageFiles()?.fileIdOf(ref)?.let {
                        cacheStorage.fileCache()
                            .pathOf(it)
                    }
                }
            // A null messageRef also passes this check, because null differs from 0L, but the let
            // below then yields null. Timestamps are in microseconds: 1_700_000_123_456_789
            // becomes 1_700_000_123 seconds and then 1_700_000_123_000 milliseconds, so the
            // sub-second part is dropped.
            val dateText = if (info.messageRef?.timestamp != 0L) {
                info.messageRef?.let {
                    dateFormatter.format(
                        Date(
                            TimeUnit.MICROSECONDS.toSeconds(it.timestamp) * 1000
                        )
                    )
                }
            } else {
                null
            }
            ImageViewerItem(info, messageActionsData, path, dateText)
        }

    /**
     * Limits the paged query to image and gallery messages, the only two kinds that loadRange
     * converts.
     */
    override fun getRequestMessageTypes(): Array<RequestMessageType> {
        return arrayOf(RequestMessageType.IMAGE, RequestMessageType.GALLERY)
    }
}
