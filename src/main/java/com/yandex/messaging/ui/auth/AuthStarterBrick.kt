/*
 * Hosts an empty FrameLayout as its view and maps request codes to result callbacks. Activity
 * results are dispatched to the callback for their code, and unknown codes are ignored. Launches
 * go ahead at once when LaunchState.canLaunch is true; otherwise one launch is deferred until y().
 * E() sends onCancel to every registered callback and then empties the map.
 */
package com.yandex.messaging.ui.auth

import android.app.Activity
import android.content.Intent
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import com.yandex.bricks.c_2

class AuthStarterBrick(activity: Activity) : c_2() {
    interface ResultCallback {
        fun onActivityResult(
            resultCode: Int,
            data: Intent?,
        )

        fun onCancel()
    }

    private val frame = FrameLayout(activity)
    private var pendingAction: (() -> Unit)? = null
    val callbacks = SparseArray<ResultCallback>()

    override fun I0(): View? = frame

    /**
     * The deferred launch runs once and is dropped. Because each deferral overwrites
     * pendingAction, only the latest one survives.
     */
    override fun y() {
        super.y()
        pendingAction?.invoke()
        pendingAction = null
    }

    override fun E() {
        super.E()
        for (pos in 0 until callbacks.size()) {
            callbacks.keyAt(pos)
            callbacks.valueAt(pos).onCancel()
        }
        // Once cleared, later results find no callback and are dropped.
        callbacks.clear()
    }

    override fun L0(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        callbacks.get(requestCode)?.onActivityResult(resultCode, data)
    }

    fun registerCallback(
        requestCode: Int,
        callback: ResultCallback,
    ) {
        // Registering an existing code replaces the earlier callback.
        callbacks.put(requestCode, callback)
    }

    fun launchWhenVisible(
        intent: Intent,
        requestCode: Int,
    ) {
        if (LaunchState.canLaunch) {
            Q0(intent, requestCode)
        } else {
            // Postponed until y() runs.
            pendingAction = { Q0(intent, requestCode) }
        }
    }
}
