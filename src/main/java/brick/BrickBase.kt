package brick

import android.view.View
import com.yandex.bricks.Brick
import screen.ScreenUi

/** A brick whose view is the root of its screen's UI. */
abstract class BrickBase : Brick() {
    abstract fun getScreenUi(): ScreenUi

    override fun getView(): View = getScreenUi().root
}
