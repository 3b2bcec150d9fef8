/*
 * Exposes Router's isBenchmarksNeeded as a no-argument function bound to the Router object,
 * returning the boolean typed as Any?.
 */
package com.yandex.plus.pay

import benchmark.Router
import kotlin.jvm.internal.FunctionReferenceImpl

// Reference to Router::isBenchmarksNeeded.
internal class IsBenchmarksNeededReference : FunctionReferenceImpl(
    0, Router, Router::class.java, "isBenchmarksNeeded", "isBenchmarksNeeded()Z", 0
), Function0<Any?> {
    override fun invoke(): Any? {
        return (this.receiver as Router).isBenchmarksNeeded()
    }
}
