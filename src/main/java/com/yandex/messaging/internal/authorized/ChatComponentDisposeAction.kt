/*
 * Adapts a nullable Disposable to a plain function; invoking it closes the disposable when
 * present.
 */
package com.yandex.messaging.internal.authorized

import disposable.Disposable

/**
 * Call [disposable]'s closing.
 */
internal class ChatComponentDisposeAction(private val disposable: Disposable?) : () -> Unit {
    override fun invoke() {
        disposable?.close()
    }
}
