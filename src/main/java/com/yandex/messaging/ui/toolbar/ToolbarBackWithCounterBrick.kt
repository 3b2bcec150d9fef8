package com.yandex.messaging.ui.toolbar

import android.app.Activity
import android.view.View
import com.yandex.bricks.Brick
import com.yandex.messaging.navigation.Router

/** The toolbar's back button: [Behaviour.BACK] steps back a screen, [Behaviour.UP_TO_CHAT_LIST] goes up to the chat list. */
class ToolbarBackWithCounterBrick(activity: Activity, private val router: Router) : Brick() {

    enum class Behaviour { BACK, UP_TO_CHAT_LIST }

    var behaviour = Behaviour.BACK

    private val view = BaseBackButtonBrick(activity, router).getView().apply {
        setOnClickListener { if (behaviour == Behaviour.BACK) router.back() else router.upToChatList() }
    }

    override fun getView(): View = view
}
