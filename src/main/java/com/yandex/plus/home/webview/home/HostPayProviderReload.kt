/*
 * Binds a PlusWebPresenterDelegate to its reload method as a no-argument function value; each
 * invoke reloads through the delegate passed at construction.
 */
package com.yandex.plus.home.webview.home

import com.yandex.plus.home.webview.PlusWebPresenterDelegate
import kotlin.jvm.internal.FunctionReferenceImpl

internal class HostPayProviderReload(
    delegate: PlusWebPresenterDelegate,
) : FunctionReferenceImpl(
    0,
    delegate,
    PlusWebPresenterDelegate::class.java,
    "reload",
    "reload()V",
    0
),
    Function0<Unit> {
    override fun invoke() {
        (receiver as PlusWebPresenterDelegate).reload()
    }
}
