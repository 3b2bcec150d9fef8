/*
 * A predicate over positions that returns true for every position.
 */
package com.yandex.bank.widgets.common.recycler

internal object MarginItemDecoratorPredicate : (Int) -> Boolean {
    override fun invoke(position: Int) = true
}
