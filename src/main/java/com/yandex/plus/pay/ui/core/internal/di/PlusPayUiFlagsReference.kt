/*
 * Callable that, when invoked, asks the wrapped receiver for its PlusPayUIFlags.
 */
package com.yandex.plus.pay.ui.core.internal.di

import bx0.PlusPayUiFlagsProvider
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 with this name and JVM signature describes a no-argument getPlusPayUIFlags, matching ()
 * -> Any.
 */
internal class PlusPayUiFlagsReference(receiver: Any) : FunctionReferenceImpl(
    0,
    receiver,
    PlusPayUiFlagsProvider::class.java,
    "getPlusPayUIFlags",
    "getPlusPayUIFlags()Lcom/yandex/plus/pay/ui/core/internal/featureflags/PlusPayUIFlags;",
    0
), () -> Any {
    override fun invoke(): Any {
        // A receiver that is not a PlusPayUiFlagsProvider makes this cast throw; flags are fetched
        // anew on each call.
        return (receiver as PlusPayUiFlagsProvider).getPlusPayUIFlags()
    }
}
