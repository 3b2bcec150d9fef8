/*
 * Persists sticker packs and the user's pack order, and rebuilds a flattened view of pack and
 * sticker rows for display. saveStickerPacks and updateRecent replace each pack wholesale.
 * updateUserPackIds stores the ordered ids, regenerates the view rows from them and then notifies
 * listeners. getStickerCursors reads those view rows.
 */
package com.yandex.messaging.internal.storage.stickers

import android.content.Context
import callbacks.CallbackQueue
import com.yandex.messaging.internal.entities.StickerPacksData.PackData
import com.yandex.messaging.internal.entities.StickerPacksData.StickerData
import com.yandex.messaging.internal.storage.AppDatabase
import stickerdb.StickerCursors

class StickersStorage(
    private val appDatabase: AppDatabase,
    private val context: Context,
) {

    private val stickerDao = appDatabase.stickerDao()

    private val viewDao = appDatabase.stickersViewDao()

    /**
     * Told after updateUserPackIds rebuilds the view rows.
     */
    private val listeners = CallbackQueue<Listener>()

    fun saveStickerPacks(packs: Array<PackData>) {
        appDatabase.runInTransaction {
            packs.forEach { pack ->
                val stickers = pack.stickers
                // A pack without a cover takes its first sticker's id, written back into the
                // incoming PackData. A pack with neither a cover nor stickers is skipped, and its
                // stored rows stay.
                if (pack.coverId == null) {
                    if (stickers.isNullOrEmpty()) {
                        return@forEach
                    }
                    pack.coverId = stickers[0].stickerId
                }

                // Old stickers and the pack row are deleted before reinserting, so the stored pack
                // mirrors the incoming one instead of merging with it.
                stickerDao.removeStickers(pack.packId)
                stickerDao.removePack(pack.packId)
                stickerDao.insertPack(
                    StickerPackEntity(
                        null,
                        packId = pack.packId,
                        coverId = pack.coverId,
                        title = pack.title,
                        description = pack.description,
                        isRecents = false
                    )
                )

                // The array index becomes the order column. A pack with a cover but null stickers
                // ends up stored with no stickers.
                stickers?.forEachIndexed { i, sticker ->
                    stickerDao.insertSticker(
                        StickerEntity(
                            id = sticker.stickerId,
                            packId = pack.packId,
                            rootPackId = pack.packId,
                            text = sticker.text,
                            order = i,
                            emojiTag = null
                        )
                    )
                }
            }
        }
    }

    /**
     * Replaces the recents pack the same way, but each sticker keeps its own rootPackId and
     * emojiTag, and the pack is stored with isRecents set and an empty description.
     */
    fun updateRecent(pack: StickerRecentsList) {
        appDatabase.runInTransaction {
            val stickers = pack.stickers

            stickerDao.removeStickers(pack.packId)
            stickerDao.removePack(pack.packId)
            stickerDao.insertPack(
                StickerPackEntity(
                    null,
                    packId = pack.packId,
                    coverId = pack.coverId,
                    title = pack.title,
                    description = "",
                    isRecents = true
                )
            )

            stickers.forEachIndexed { i, sticker ->
                stickerDao.insertSticker(
                    StickerEntity(
                        id = sticker.id,
                        packId = pack.packId,
                        rootPackId = sticker.rootPackId,
                        text = sticker.text,
                        order = i,
                        emojiTag = sticker.emojiTag
                    )
                )
            }
        }
    }

    fun getStickerCursors(): StickerCursors {
        val packs = viewDao.queryPackRows()
        val stickers = viewDao.queryStickerRows()
        return StickerCursors(packs, stickers, context)
    }

    /**
     * A missing pack and one with no stickers both return null. Only id and text are copied into
     * each StickerData, in the order getStickers returns them.
     */
    fun getPack(packId: String): PackData? {
        val packEntity = stickerDao.getPack(packId) ?: return null
        val stickerEntityList = stickerDao.getStickers(packId)
        if (stickerEntityList.isEmpty()) {
            return null
        }

        val packData = PackData()
        packData.title = packEntity.title
        packData.description = packEntity.description
        packData.coverId = packEntity.coverId
        packData.packId = packEntity.packId
        packData.stickers = Array(stickerEntityList.size) { i ->
            StickerData().also {
                it.stickerId = stickerEntityList[i].id
                it.text = stickerEntityList[i].text
            }
        }

        return packData
    }

    fun getUserPackIds(): Array<String> {
        return stickerDao.getUserPackIds()
    }

    fun updateUserPackIds(packOrderedIds: Array<String>) {
        val currentIds = getUserPackIds()
        // The stored order is rewritten only when the ids or their order differ. The view rows
        // below are rebuilt on every call.
        if (!packOrderedIds.contentEquals(currentIds)) {
            appDatabase.runInTransaction {
                if (currentIds.isNotEmpty()) {
                    stickerDao.clearUserPacks()
                }

                packOrderedIds.forEachIndexed { i, id ->
                    stickerDao.insertUserPack(packId = id, order = i)
                }
            }
        }

        viewDao.runInTransaction {
            // The pack and header rows of a pack share one position, and its sticker rows follow,
            // one position per counted entry. Starting at position p, packs counting 3 and 2 put
            // their headers at p and p+4.
            val counter = ViewCounter()
            clearPackRows()
            clearStickerRows()
            packOrderedIds.forEach { packId ->
                insertPackRow(packId, counter.position, counter.packIndex)
                insertHeaderRow(packId, counter.position, counter.packIndex)
                counter.position++

                val screensCount = countStickers(packId)
                insertStickerRows(packId, counter.position, counter.packIndex)
                counter.position += screensCount.toLong()
                counter.packIndex++
            }
        }

        // Runs after both transactions, even when the stored ids were unchanged.
        for (listener in listeners) {
            listener.onChanged()
        }
    }

    interface Listener {
        fun onChanged()
    }
}
