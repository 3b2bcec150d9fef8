package ru.yandex.mobile.gasstations.view.main.prices.ui

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import metrics.Dimens
import ru.yandex.mobile.gasstations.R

/**
 * The map's prices badge: the fuel whose prices the pins show, with its currency. A tap opens the
 * price filter.
 */
class PricesBadgeView(context: Context) : AppCompatTextView(context) {

    private var onPricesBadgeClick: () -> Unit = PricesBadgeClickStub
    private var fuelId: String? = null
    private var currencySymbol: String? = null

    init {
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.tanker_bg_tile)
        val padding = Dimens.dp(12)
        setPadding(padding, 0, padding, 0)
        setOnClickListener(PricesBadgeClickListener(this))
    }

    fun onPricesBadgeClick() = onPricesBadgeClick.invoke()

    fun setOnPricesBadgeClick(listener: () -> Unit) {
        onPricesBadgeClick = listener
    }

    fun setFuelId(id: String?) {
        fuelId = id
        updateText()
    }

    fun setCurrencySymbol(symbol: String?) {
        currencySymbol = symbol
        updateText()
    }

    private fun updateText() {
        text = listOfNotNull(fuelId, currencySymbol).joinToString(" ")
    }
}

/** The same badge under the name its click listener uses. */
typealias MapPriceBadgeView = PricesBadgeView
