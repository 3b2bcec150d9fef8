/*
 * A no-argument function whose shared instance returns whatever v_2.Y() yields on each call.
 */
package com.yandex.plus.home.api

import kotlin.collections.v_2
import kotlin.jvm.functions.Function0

internal class PlusDataDependencies2 : Function0<Any> {
    override fun invoke(): Any {
        return v_2.Y()
    }

    companion object {
        val instance = PlusDataDependencies2()
    }
}
