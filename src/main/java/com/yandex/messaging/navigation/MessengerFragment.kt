package com.yandex.messaging.navigation

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.bricks.Brick
import com.yandex.bricks.BrickSlot2
import com.yandex.bricks.BrickSlotView
import com.yandex.messaging.activity.ActivityComponent
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

/**
 * A messenger screen taking [Args]: a fragment that the activity's fragment factory makes for
 * [activity], and that shows the brick it builds once the activity's component is ready.
 */
abstract class MessengerFragment<Args>(
    activity: Activity,
    protected val activityComponentAsync: Deferred<out ActivityComponent>
) : Fragment() {
    abstract suspend fun createBrick(): Brick

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val slot = BrickSlotView(inflater.context)
        viewLifecycleOwner.lifecycleScope.launch(start = CoroutineStart.UNDISPATCHED) {
            BrickSlot2(slot).show(createBrick())
        }
        return FrameLayout(inflater.context).apply { addView(slot) }
    }

    /** The screen's arguments of type [Args], as its navigation put them. */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    protected fun args(): Args = arguments?.getParcelable<Parcelable>(KEY_ARGS) as Args

    protected fun permissionManager(): PermissionManager = PermissionManager(requireActivity())

    /** The screen's arguments, as the screens built by a component's builder read them. */
    protected val dependencies: Args get() = args()

    protected val permissionManager: PermissionManager get() = permissionManager()

    protected val chatArguments: Args get() = args()

    val messengerArguments: Args get() = args()

    fun getFragmentArguments(): Args = args()

    companion object {
        const val KEY_ARGS = "Messaging.Arguments"
    }
}
