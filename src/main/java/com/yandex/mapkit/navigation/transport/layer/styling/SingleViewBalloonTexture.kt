/*
 * Wraps one prebuilt view as a balloon texture. The same view is handed back regardless of which
 * anchor is asked for.
 */
package com.yandex.mapkit.navigation.transport.layer.styling

import android.view.View
import com.yandex.mapkit.navigation.balloons.BalloonAnchor

class SingleViewBalloonTexture(
    private val view: View,
    balloonParams: BalloonParams,
) : BalloonTexture(
    balloonParams = balloonParams
) {
    /**
     * The anchor is ignored, so every anchor gets this single view instance.
     */
    override fun getView(balloonAnchor: BalloonAnchor): View {
        return view
    }
}
