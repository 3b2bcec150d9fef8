/*
 * Collects the names of variables behind fixed width and height expressions across a Div tree.
 * Each overridden handler for a container kind observes that node's own width and height, then
 * passes its children to A: every child, the non-null content of each state, or the a of each
 * item. observeSize subscribes to a size only when it is a DivFixedSize whose b is a
 * MutableExpression. The callback appends that expression's variable names to _variableNames. Each
 * disposable goes to f_2.c, and release calls o, which passes this to f_2.d.
 */
package com.yandex.div.sizeprovider

import a5.f_2

import a80.a_2

import com.yandex.div.json.expressions.Expression
import com.yandex.div2.Div
import com.yandex.div2.DivFixedSize
import com.yandex.div2.DivSize

import if0.g_2

import l60.d_2

import p80.c_2

/**
 * Utility to find all variables that could change the view size
 */
internal class DivSizeProviderVariablesHolder : g_2<Unit>(), a_2 {
    /**
     * Filled only from subscription callbacks, so addAll keeps duplicates, such as a name used by
     * both width and height.
     */
    private val _variableNames = mutableListOf<String>()

    override val subscriptions = mutableListOf<d_2>()

    private fun observeDivSizes(data: Div, expressionResolver: c_2) {
        with(data.a()) {
            observeSize(width, expressionResolver)
            observeSize(height, expressionResolver)
        }
    }

    private fun observeSize(size: DivSize, expressionResolver: c_2) {
        when (val sizeValue = size.a()) {
            is DivFixedSize -> {
                // Constant values register nothing, and size kinds other than DivFixedSize fall
                // through the when untouched.
                val valueExpression = sizeValue.b as? Expression.MutableExpression<*, *>
                    ?: return
                // Names are read from the expression only when this callback runs, not at
                // subscription time.
                val disposable = valueExpression.e(expressionResolver) {
                    val variableNames = valueExpression.g().c()
                    _variableNames.addAll(variableNames)
                }
                f_2.c(this, disposable)
            }
        }
    }

    override fun p(data: Div.b_2, resolver: c_2) {
        observeDivSizes(data, resolver)
        for (child in data.c.t) {
            A(child, resolver)
        }
    }

    override fun r(data: Div.d_2, resolver: c_2) {
        observeDivSizes(data, resolver)
        for (child in data.c.r) {
            A(child, resolver)
        }
    }

    override fun t(data: Div.f_2, resolver: c_2) {
        observeDivSizes(data, resolver)
        for (child in data.c.t) {
            A(child, resolver)
        }
    }

    override fun v(data: Div.j_2, resolver: c_2) {
        observeDivSizes(data, resolver)
        for (child in data.c.o) {
            A(child, resolver)
        }
    }

    override fun x(data: Div.n_2, resolver: c_2) {
        observeDivSizes(data, resolver)
        for (state in data.c.t) {
            // A state without content is skipped, while the node's own size is still observed.
            val sizeProvider = state.c ?: continue
            A(sizeProvider, resolver)
        }
    }

    override fun y(data: Div.o_2, resolver: c_2) {
        observeDivSizes(data, resolver)
        for (item in data.c.o) {
            A(item.a, resolver)
        }
    }

    /**
     * Only this node's own sizes are observed here, and no children are visited.
     */
    override fun a(div: Div, resolver: c_2) {
        // place data observation here
        observeDivSizes(div, resolver)
    }

    override fun k(d: d_2) {
        f_2.c(this, d)
    }

    override fun o() {
        f_2.d(this)
    }

    override fun release() {
        o()
    }
}
