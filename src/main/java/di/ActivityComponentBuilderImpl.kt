package di

import android.app.Activity
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.sdk.SdkComponentHolder
import messenger.SdkComponent

/** Gathers what a messenger activity's component takes: the SDK, the [profileComponent] and the activity. */
class ActivityComponentBuilderImpl(val profileComponent: Profile) {
    lateinit var activity: Activity

    val rootComponent: SdkComponent get() = SdkComponentHolder.get(activity)
}
