package detain

import com.yandex.messaging.internal.LocalMessageRef

/** Keeps, for each message that could not go yet, why: 0 while its files upload, else the failure's code. */
class MessageDetainController {
    private val detained = HashMap<String, Int>()

    fun detain(ref: LocalMessageRef, code: Int) {
        ref.messageId?.let { detained[it] = code }
    }
}
