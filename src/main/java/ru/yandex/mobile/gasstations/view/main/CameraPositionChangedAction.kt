/*
 * Does nothing when the camera position changes; it ignores both the flag and the update reason.
 */
package ru.yandex.mobile.gasstations.view.main

import ru.elranor.android.sdk.navigator.view.views.menu.CameraUpdateReason

internal object CameraPositionChangedAction :
    (Boolean, CameraUpdateReason) -> Unit {
    override fun invoke(p1: Boolean, p2: CameraUpdateReason) = Unit
}
