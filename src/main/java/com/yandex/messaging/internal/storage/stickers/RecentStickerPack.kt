package com.yandex.messaging.internal.storage.stickers

import android.content.Context

/** The pack of the stickers the user sent last, newest first. */
class RecentStickerPack(val context: Context) {
    val packId = RECENT_PACK_ID
    var stickers: List<Sticker> = emptyList()

    /** A sticker of a pack, equal to another of the same id and pack, with when it was last sent. */
    data class Sticker(val stickerId: String?, val packId: String?, val type: String?) {
        var lastUsedTime: Long = 0L
    }

    private companion object {
        const val RECENT_PACK_ID = "recent"
    }
}
