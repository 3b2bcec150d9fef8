package com.yandex.messaging.navigation

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.lifecycleScope
import com.yandex.bricks.BrickSlot2
import com.yandex.bricks.BrickSlotView
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.navigation.lib.Screen
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

/**
 * Makes the activity's fragments: a messenger screen is a [FragmentWrapper] that builds the
 * screen's [MessengerFragment] with the activity and its component, the others as usual.
 */
class FragmentWrapperFactoryImpl(
    private val activity: Activity,
    private val activityComponent: Deferred<ActivityComponent>,
) : FragmentFactory() {

    override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
        if (className == FragmentWrapper::class.java.name) FragmentWrapper(activity, activityComponent)
        else super.instantiate(classLoader, className)

    /** The androidx fragment that shows a messenger screen: the brick of its messenger fragment. */
    class FragmentWrapper(
        private val activity: Activity,
        private val activityComponent: Deferred<ActivityComponent>,
    ) : Fragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val arguments = requireArguments()
            val fragment = Class.forName(arguments.getString(KEY_FRAGMENT_CLASS)!!)
                .getConstructor(Activity::class.java, Deferred::class.java)
                .newInstance(activity, activityComponent) as MessengerFragment<*>
            fragment.arguments = arguments
            val slot = BrickSlotView(inflater.context)
            viewLifecycleOwner.lifecycleScope.launch(start = CoroutineStart.UNDISPATCHED) {
                BrickSlot2(slot).show(fragment.createBrick())
            }
            return FrameLayout(inflater.context).apply { addView(slot) }
        }
    }

    companion object {
        private const val KEY_FRAGMENT_CLASS = "Messenger.Fragment.Class"

        /** The fragment that shows [screen], made by [factory]. */
        fun wrap(factory: FragmentFactory, classLoader: ClassLoader, screen: Screen): Fragment =
            factory.instantiate(classLoader, FragmentWrapper::class.java.name).apply {
                arguments = Bundle(screen.arguments ?: Bundle()).apply { putString(KEY_FRAGMENT_CLASS, screen.className) }
            }
    }
}
