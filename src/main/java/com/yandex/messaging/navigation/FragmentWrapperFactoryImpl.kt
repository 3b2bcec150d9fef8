/*
 * Picks how to build each fragment by its class: any subclass of MessengerFragment gets the
 * activity and the not-yet-ready component passed to its constructor, and every other class goes
 * to the default factory.
 */
package com.yandex.messaging.navigation

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import com.yandex.messaging.activity.ActivityComponent
import kotlinx.coroutines.Deferred

/**
 * Makes the activity's fragments: a messenger screen with the activity and its component, the
 * others as usual.
 */
class FragmentWrapperFactoryImpl(
    private val activity: Activity,
    private val activityComponent: Deferred<ActivityComponent>,
) : FragmentFactory() {

    override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
        val fragmentClass = loadFragmentClass(classLoader, className)
        return if (MessengerFragment::class.java.isAssignableFrom(fragmentClass)) {
            // Each messenger fragment class needs a public (Activity, Deferred) constructor, or
            // getConstructor throws NoSuchMethodException.
            fragmentClass.getConstructor(Activity::class.java, Deferred::class.java).newInstance(activity, activityComponent)
        } else {
            super.instantiate(classLoader, className)
        }
    }
}
