/*
 * Combines two variables into one holding the logical OR of their boolean values.
 */
package com.yandex.xplat.xflags

internal class OrOperation : Operation {
    override fun execute(variable1: Variable, variable2: Variable): Variable {
        return combine(variable1, variable2) { bv1, bv2 -> (bv1.boolValue || bv2.boolValue) }

    }
}
