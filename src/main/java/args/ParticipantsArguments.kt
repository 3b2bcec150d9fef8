package args

import android.os.Parcelable
import com.yandex.messaging.ChatRequest
import kotlinx.parcelize.Parcelize

/** The participants screen's chat, and whether it is a channel. */
@Parcelize
class ParticipantsArguments(val chatRequest: ChatRequest, private val channel: Boolean) : Parcelable {
    fun isChannel(): Boolean = channel
}
