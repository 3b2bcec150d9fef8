package sources

import com.yandex.messaging.activity.ActivityComponent

/** Where the media browser takes what it shows from: the activity that shows it. */
interface MediaBrowserInfoSource {
    val activityComponent: ActivityComponent
}
