/*
 * Hosts the thread list in the thread_list_slot container: createBrick suspends until the activity
 * component is ready, then builds a thread list component from the fragment arguments and this
 * fragment and returns its ThreadListBrick.
 */
package com.yandex.messaging.ui.threadlist

import android.app.Activity
import com.yandex.bricks.Brick
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.navigation.MessengerFragment
import kotlinx.coroutines.Deferred
import ru.yandex.mobile.gasstations.R
import threadlist.ThreadListArguments

class ThreadListFragment(
    activity: Activity,
    activityComponentAsync: Deferred<ActivityComponent>
) : MessengerFragment<ThreadListArguments>(activity, activityComponentAsync) {

    override suspend fun createBrick(): Brick {
        val activityComponent = activityComponentAsync.await()
        val args: ThreadListArguments = fragmentArgs
        return activityComponent.threadListComponentBuilder()
            .arguments(args)
            .fragment(this)
            .build()
            .threadListBrick
    }

    override val containerId: Int = R.id.thread_list_slot
}
