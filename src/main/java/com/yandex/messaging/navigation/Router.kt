package com.yandex.messaging.navigation

import about.OpenAboutAction
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import com.yandex.bricks.Brick
import com.yandex.bricks.BrickSlot2
import com.yandex.bricks.BrickSlotView
import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.ui.about.AboutAppFragment
import com.yandex.messaging.ui.debug.DebugPanelFragment
import debugpanel.OpenDebugPanelAction
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Opens the messenger's screens and links from [activity]: a screen is shown in one slot over the
 * activity's content, in place of the one before, which [back] shows again.
 */
class Router(private val activity: Activity, activityComponent: ActivityComponent) {

    private val activityComponentAsync = CompletableDeferred(activityComponent)

    /** The screens opened, the one shown last. */
    private val screens = ArrayList<Brick>()

    private var slot: BrickSlot2? = null

    /** Hands [uri] to whichever app views it. */
    fun openUri(uri: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    }

    fun openAbout(action: OpenAboutAction) = open(AboutAppFragment(activity, activityComponentAsync))

    fun openDebugPanel(action: OpenDebugPanelAction) = open(DebugPanelFragment(activity, activityComponentAsync))

    /** Shows the screen before the current one; with none before, closes the activity. */
    fun back() {
        if (screens.size > 1) {
            screens.removeAt(screens.lastIndex)
            slot?.show(screens.last())
        } else {
            activity.finish()
        }
    }

    private fun open(fragment: MessengerFragment<*>) {
        MainScope().launch(start = CoroutineStart.UNDISPATCHED) {
            val brick = fragment.createBrick()
            screens.add(brick)
            val shown = slot ?: BrickSlot2(
                BrickSlotView(activity).also { activity.findViewById<ViewGroup>(android.R.id.content).addView(it) }
            ).also { slot = it }
            shown.show(brick)
        }
    }
}
