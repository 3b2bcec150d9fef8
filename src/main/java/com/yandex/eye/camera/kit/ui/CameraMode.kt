/*
 * Defines how a camera mode plugs into its host: layout and view, presenter, title, fragment
 * class, the permissions it needs, back and keyboard handling, and an activate and deactivate
 * lifecycle. Modes are Parcelable, so a mode can be saved and restored through a Parcel.
 */
package com.yandex.eye.camera.kit.ui

import android.content.Context
import android.os.Parcelable
import android.view.View

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.n_2

import com.yandex.eye.camera.kit.EyePermissionRequest

import cameramode.CameraModeHost
import cameramode.ModePresenter
import cameramode.ModeView

interface CameraMode<VIEW : ModeView<PRESENTER>, PRESENTER : ModePresenter<VIEW>> : Parcelable {

    @LayoutRes
    fun getLayoutId(): Int

    fun getTitle(context: Context): String

    fun createPresenter(): PRESENTER

    fun createView(view: View): VIEW

    fun onFragmentAttached(fragmentManager: n_2)

    /**
     * The return value tells the caller whether the mode handled the back press.
     */
    fun onBackPressed(): Boolean

    fun onKeyboardStateChanged()

    fun getFragmentClass(): Class<out Fragment>

    fun getPermissionRequests(): List<EyePermissionRequest>

    fun getTag(): String

    fun activate(host: CameraModeHost)

    fun deactivate()

    /**
     * Implementations tie this to the time between activate and deactivate.
     */
    val isActive: Boolean
}
