package ru.brarinor.flutter_yandex_mapkit.methods.map_objects.extensions

import android.animation.ValueAnimator
import com.yandex.mapkit.map.PlacemarkMapObject

/** Turns the placemark to each direction that the animator reaches. */
class PlacemarkDirectionUpdateListener(private val onSetDirection: PlacemarkMapObject) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        onSetDirection.direction = animation.animatedValue as Float
    }
}
