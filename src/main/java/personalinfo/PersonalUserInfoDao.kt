package personalinfo

/**
 * The personal rows of the database; among them stable_chat_internal_id, which keeps one internal
 * id per chat id.
 */
interface PersonalUserInfoDao {
    /** The chat's internal id, or 0 when it has none yet. */
    fun getInternalId(chatId: String): Long

    /** Stores the internal id of the chat, unless it has one already, and returns the one stored. */
    fun insertInternalId(chatId: String, internalId: Long): Long
}
