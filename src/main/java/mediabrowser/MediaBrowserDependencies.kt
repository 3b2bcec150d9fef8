package mediabrowser

import android.os.Parcelable
import com.yandex.messaging.activity.ActivityComponent
import kotlinx.parcelize.Parcelize
import sources.MediaBrowserInfoSource

/** The media browser's arguments: the chat whose media it shows. */
@Parcelize
class MediaBrowserDependencies(val chatId: String) : Parcelable

class MediaBrowserModule(override val activityComponent: ActivityComponent) : MediaBrowserInfoSource
