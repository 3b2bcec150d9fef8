/*
 * Lets a BaseDivViewModel's onDivAction be passed where a (Uri) -> Boolean function is expected.
 * The receiver is cast on each call, so a receiver that is not a view model fails only when
 * invoked.
 */
package com.yandex.bank.core.divkit.ui.screen

import android.net.Uri
import divscreen.BaseDivViewModel

internal class BaseDivFragmentDivUriHandler(val receiver: Any) : kotlin.jvm.internal.FunctionReferenceImpl(
    1,
    receiver,
    BaseDivViewModel::class.java,
    "onDivAction",
    "onDivAction(Landroid/net/Uri;)Z",
    0
), kotlin.jvm.functions.Function1<Uri, Boolean> {
    override fun invoke(uri: Uri): Boolean {
        return (this.receiver as BaseDivViewModel).onDivAction(uri)
    }
}
