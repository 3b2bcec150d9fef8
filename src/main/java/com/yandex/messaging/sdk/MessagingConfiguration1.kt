/*
 * Supplies no value: each call returns null and takes no arguments.
 */
package com.yandex.messaging.sdk

internal object MessagingConfiguration1 : () -> Any? {

    override fun invoke(): Any? {
        return null
    }
}
