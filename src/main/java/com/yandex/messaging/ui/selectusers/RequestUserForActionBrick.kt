package com.yandex.messaging.ui.selectusers

import android.view.View
import com.yandex.bricks.Brick
import selectusers.SelectUsersBehaviour

/** The user picker's screen: its list and search ([ui], run by [viewController]); [behaviour] follows it while shown. */
class RequestUserForActionBrick internal constructor(
    private val ui: RequestUserForActionUi,
    private val viewController: dagger.Lazy<RequestUserForActionViewController>,
    private val behaviour: SelectUsersBehaviour,
) : Brick() {

    override fun getView(): View = ui.root

    override fun onBrickAttach() {
        super.onBrickAttach()
        viewController.get().onAttach(brickScope())
        behaviour.onCreate()
    }

    override fun onBrickDetach() {
        behaviour.onDestroy()
        viewController.get().onDetach()
        super.onBrickDetach()
    }
}
