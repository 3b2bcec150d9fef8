/*
 * Fades the view in by animating its alpha from fully transparent to fully opaque, starting
 * immediately.
 */
package com.yandex.passport.internal.ui.bouncer.loading

import android.view.View
import animations.animator
import time.timeOf
import time.toMillis

internal fun View.animateAppear() {
    animator {
        targets {
            this@animateAppear.invoke {
                alpha(0f, 1f)
            }
        }
        duration = toMillis(timeOf(0, 1, 0, 11))
    }.start()
}
