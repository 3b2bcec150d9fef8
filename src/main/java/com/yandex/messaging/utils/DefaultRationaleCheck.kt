/*
 * A rationale check that returns false for any permission.
 */
package com.yandex.messaging.utils

/**
 * [DefaultRationaleCheck] checks nothing
 */
internal object DefaultRationaleCheck : (String) -> Boolean {
    override fun invoke(permission: String): Boolean {
        return false
    }
}
