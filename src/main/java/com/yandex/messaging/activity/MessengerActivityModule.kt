/*
 * Builds the Navigator. A MessengerActivity gets an ActivityNavigator that records a startup step
 * for each screen's fragment class and uses the activity's fragment container.
 */
package com.yandex.messaging.activity

import com.yandex.messaging.analytics.startup.StartupTracker
import com.yandex.messaging.navigation.lib.ActivityNavigator
import com.yandex.messaging.navigation.lib.Navigator

object MessengerActivityModule {

    fun provideNavigator(activity: MessengerActivityBase): Navigator {
        return if (activity is MessengerActivity) {
            ActivityNavigator(activity, { screen ->
                val fragmentName = screen.fragmentClass
                StartupTracker.track(StartupTracker.stepFor(fragmentName))
            }, { activity.ui.fragmentContainer })
        } else {
            // Any other activity type gets a navigator that does nothing.
            Navigator.Empty
        }
    }
}
