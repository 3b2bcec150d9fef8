package mediabrowser

import android.os.Parcelable
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.metrica.MetricaEvent
import kotlinx.parcelize.Parcelize
import sources.MediaBrowserInfoSource

/** The media browser's arguments: the chat whose media it shows. */
@Parcelize
class MediaBrowserDependencies(val chatId: String) : Parcelable {
    /** The media of the chat that [chatRequest] names, opened from [source]. */
    constructor(source: MetricaEvent, chatRequest: ChatRequest) : this(chatRequest.id())
}

typealias MediaBrowserArguments = MediaBrowserDependencies

class MediaBrowserModule(override val activityComponent: ActivityComponent) : MediaBrowserInfoSource
