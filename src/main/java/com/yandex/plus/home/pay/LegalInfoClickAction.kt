/*
 * Opens a legal link from the pay button: the presenter's converter turns the URL into a
 * navigation action, which is then navigated to from the presenter's current screen as a widget
 * click.
 */
package com.yandex.plus.home.pay

import com.yandex.plus.home.navigation.NavigationReason
import paybutton.NativePayButtonPresenter

internal class LegalInfoClickAction(
    private val presenter: NativePayButtonPresenter,
    private val legalUrl: String,
) : () -> Unit {

    override fun invoke() {
        val action = presenter.urlConverter.convert(legalUrl)
        presenter.navigator.navigate(action, NavigationReason.WIDGET_CLICK, presenter.currentScreen())
    }
}
