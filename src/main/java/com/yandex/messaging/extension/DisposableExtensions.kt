/*
 * Adapts a Disposable so that cancelling the Cancelable closes it.
 */
package com.yandex.messaging.extension

import com.yandex.messaging.Cancelable
import disposable.Disposable

fun Disposable.asCancelable() = Cancelable { close() }
