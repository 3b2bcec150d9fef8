package personalinfo

import com.yandex.messaging.internal.storage.personal.PersonalMentionsEntity

/**
 * The personalMentionsDao() of the messenger database: the messages of a chat that mention the user.
 */
interface PersonalMentionsDao {
    fun loadMentions(chatId: String): List<PersonalMentionsEntity>

    fun insertMentions(mentions: List<PersonalMentionsEntity>)

    /** Drops the chat's mentions up to [timestamp], that one included. */
    fun deleteBefore(chatId: String, timestamp: Long)

    fun deleteSingle(chatId: String, timestamp: Long)
}
