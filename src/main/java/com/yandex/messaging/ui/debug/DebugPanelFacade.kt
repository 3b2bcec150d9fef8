/*
 * Holds a swappable Context-to-Brick factory for the debug panel, defaulting to
 * BrickSocialLoginFactory.
 */
package com.yandex.messaging.ui.debug

import android.content.Context
import com.yandex.bricks.Brick
import factories.BrickSocialLoginFactory

object DebugPanelFacade {

    var debugPanelBrickProvider: ((Context) -> Brick) = { context ->
        BrickSocialLoginFactory.create(context)
    }
}
