/*
 * Bound property reference to a PlusHomeWebPresenter's mainScope.
 */
package com.yandex.plus.home.webview.home

import kotlin.jvm.internal.PropertyReference0Impl

internal class PayButtonFacadeMainScope(
    p: PlusHomeWebPresenter,
) : PropertyReference0Impl(
    p,
    PlusHomeWebPresenter::class.java,
    "mainScope",
    "getMainScope()Lkotlinx/coroutines/CoroutineScope;",
    0
) {
    /**
     * Reads the property on each get, so the current scope is returned; the result is typed Any.
     */
    override fun get(): Any = (receiver as PlusHomeWebPresenter).mainScope
}
