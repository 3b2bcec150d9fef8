package ru.brarinor.flutter_yandex_mapkit.rxstuff

import android.os.Handler
import android.os.Looper

/** Runs each action on the main thread: at once when called there, else posted to it. */
class EventDispatcher {
    private val handler = Handler(Looper.getMainLooper())

    fun dispatch(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else handler.post(action)
    }
}
