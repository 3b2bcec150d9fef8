/*
 * Holds the suspended state of an interactor getSubscriptionProducts call; on resumption it stores
 * the result, flags the label and calls that method again with itself as the continuation.
 */
package com.yandex.plus.home.subscription.composite

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
internal class GetSubscriptionProducts1(
    private val interactor: DefaultCompositeSubscriptionProductInteractor,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    /**
     * Values kept across a suspension point and restored by the re-entered call.
     */
    var savedState0: Any? = null
    var savedState1: Any? = null
    /**
     * Selects the suspension point to resume at.
     */
    var label: Int = 0
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit marks this object as resumed before the call is re-entered.
        label = label or Int.MIN_VALUE
        // Re-enters the suspending call; its arguments are restored from this continuation's saved state
        @Suppress("UNCHECKED_CAST")
        val getSubscriptionProducts = interactor::getSubscriptionProducts
            as (Any?, Any?, Any?, Any?, Any?, Continuation<Any?>) -> Any?
        return getSubscriptionProducts(null, null, null, null, null, this)
    }
}
