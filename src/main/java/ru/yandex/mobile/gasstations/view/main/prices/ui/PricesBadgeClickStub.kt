/*
 * A shared no-argument callback whose invocation does nothing at all.
 */
package ru.yandex.mobile.gasstations.view.main.prices.ui

internal object PricesBadgeClickStub : () -> Unit {

    override fun invoke() = Unit

}
