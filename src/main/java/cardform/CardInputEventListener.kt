package cardform

import android.net.Uri

/** Takes what a card form asks of its screen: to start over, or to open a page. */
interface CardInputEventListener {

    sealed class CardEvent {
        object Reset : CardEvent()
        data class OpenUri(val uri: Uri) : CardEvent()
    }

    fun send(event: CardEvent)
}
