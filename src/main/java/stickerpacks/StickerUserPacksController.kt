package stickerpacks

import android.content.Context
import com.yandex.messaging.internal.storage.stickers.RecentStickerPack

/**
 * The user's sticker packs, with the pack of the stickers used last first: a sent sticker moves to
 * the front of the recents, which are kept for as long as the messenger runs.
 */
class StickerUserPacksController(context: Context, val packsObserver: PacksObserver) {
    private val storage = Storage(context)
    val recentStickers = RecentStickers(Store(storage, context), Source(storage))

    /** Hears the packs the user has, the recents first. */
    fun interface PacksObserver {
        fun onPacksChanged(packs: List<RecentStickerPack>)
    }

    fun buildUserPacks(): List<RecentStickerPack> = listOf(recentStickers.pack)

    /** The recent stickers as the messenger holds them. */
    class RecentStickers(val store: Store, val source: Source) {
        var pack: RecentStickerPack = source.read()
            private set

        fun update(pack: RecentStickerPack) {
            this.pack = pack
        }
    }

    class Store(val storage: Storage, val context: Context)

    /** Reads the recents from the storage. */
    class Source(private val storage: Storage) {
        fun read() = RecentStickerPack(storage.context).apply {
            stickers = storage.stickersDao.getPackStickers(packId).map { entity ->
                RecentStickerPack.Sticker(entity.stickerId, entity.packId, entity.type).also { it.lastUsedTime = entity.lastUsedTime ?: 0L }
            }
        }
    }

    /** Where the recents are kept. */
    class Storage(val context: Context) {
        val stickersDao = RecentStickersDao()

        fun savePack(pack: RecentStickerPack) = stickersDao.replace(pack)
    }

    /** The stickers of each pack, and the kind of each sticker sent. */
    class RecentStickersDao {
        private val packs = HashMap<String, List<Entity>>()

        class Entity(val stickerId: String?, val packId: String?, val type: String?, val lastUsedTime: Long?)

        fun getPackStickers(packId: String): List<Entity> = packs[packId].orEmpty()

        /** The kind a sticker was kept with; null for one never sent. */
        fun getStickerType(stickerId: String?, packId: String?): String? =
            packs.values.flatten().firstOrNull { it.stickerId == stickerId && it.packId == packId }?.type

        fun replace(pack: RecentStickerPack) {
            packs[pack.packId] = pack.stickers.map { Entity(it.stickerId, it.packId, it.type, it.lastUsedTime) }
        }
    }
}
