package messenger

import android.content.Intent

/** The host's screen that shows a chat, e.g. for a notification tap. */
fun interface ChatIntentProvider {
    fun chatIntent(chatId: String, messageTimestamp: Long?): Intent

    class FromFunction(private val function: (String, Long?) -> Intent) : ChatIntentProvider {
        override fun chatIntent(chatId: String, messageTimestamp: Long?): Intent = function(chatId, messageTimestamp)
    }
}
