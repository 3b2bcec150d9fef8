package com.yandex.messaging.utils

import android.app.Dialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/** The dialog is dismissed when [lifecycle] is destroyed, so it does not outlive its screen; [onDismiss] runs once it is dismissed. */
fun Dialog.bindToLifecycle(lifecycle: Lifecycle, onDismiss: () -> Unit = {}) {
    val observer = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) = dismiss()
    }
    lifecycle.addObserver(observer)
    setOnDismissListener {
        lifecycle.removeObserver(observer)
        onDismiss()
    }
}
