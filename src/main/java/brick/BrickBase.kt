package brick

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import com.yandex.bricks.Brick
import kotlinx.coroutines.CoroutineScope
import screen.ScreenUi

/** A brick whose view is the root of its screen's UI. */
abstract class BrickBase : Brick() {
    abstract fun getScreenUi(): ScreenUi

    override fun getView(): View = getScreenUi().root

    /** The brick's work on the main thread while it is attached. */
    protected val scope: CoroutineScope get() = brickScope

    /** Whether the brick is shown now: between its attach and its detach. */
    val brickState = BrickState()

    class BrickState {
        var isAttached = false
            internal set
    }

    /** Attached: the brick is shown, and so resumed. */
    override fun onBrickAttach() {
        brickState.isAttached = true
        onBrickAttach(null)
        onBrickResume()
    }

    override fun onBrickDetach() {
        brickState.isAttached = false
    }

    /** Attached, with the state saved before, if any. */
    open fun onBrickAttach(savedState: Bundle?) {}

    open fun onConfigurationChanged(newConfig: Configuration) {}
}
