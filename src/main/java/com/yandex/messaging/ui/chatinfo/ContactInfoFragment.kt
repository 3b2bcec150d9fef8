/*
 * Fragment that builds its content brick lazily: createBrick suspends until the activity component
 * is ready, then builds a contact-info component bound to this fragment and its arguments and
 * returns that component's brick.
 */
package com.yandex.messaging.ui.chatinfo

import android.app.Activity
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.navigation.MessengerFragment
import kotlinx.coroutines.Deferred

class ContactInfoFragment(
    activity: Activity,
    activityComponentAsync: Deferred<ActivityComponent>
) : MessengerFragment<ContactInfoArgs>(activity, activityComponentAsync) {
    override suspend fun createBrick(): ContactInfoFragmentBrick {
        val activityComponent = activityComponentAsync.await()
        activityComponent.contactInfoBuilder()
            .fragment(this)
            .arguments(args())
            .build()
            .contactInfoBrick
            .let { return it }
    }
}
