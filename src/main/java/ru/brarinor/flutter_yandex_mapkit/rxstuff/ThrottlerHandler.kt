/*
 * Keeps one main-looper Handler, created on first use.
 */
package ru.brarinor.flutter_yandex_mapkit.rxstuff

import android.os.Handler
import android.os.Looper

private val ThrottlerHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
