/*
 * Forwards any view click to the owning badge's onPricesBadgeClick handler.
 */
package ru.yandex.mobile.gasstations.view.main.prices.ui

import android.view.View

internal class PricesBadgeClickListener(private val owner: MapPriceBadgeView) : (View) -> Unit {

    override fun invoke(view: View) = owner.onPricesBadgeClick()

}
