/*
 * Holds one serializable offer with its pricing, fuel, sale labelling, discount and split details;
 * the sale-type check reduces the free-form saleType string to a Boolean for the Sale case. JSON
 * names for the button style come from Gson annotations.
 */
package ru.elranor.android.sdk.navigator.models.data

import android.text.TextUtils
import ru.elranor.android.sdk.navigator.data.converter.EnumFallback as DefaultValue
import com.google.gson.annotations.SerializedName as JsonName
import java.io.Serializable
import java.util.Locale

/**
 * Most fields are mutable and nullable; orderType defaults to Money and orderVolume to zero, while
 * buttonStyle, split and currencySymbol are fixed after construction.
 */
data class Offer(
    var id: String? = null,
    var orderType: OrderType = OrderType.Money,
    var orderVolume: Double = .0,
    var sum: Double? = null,
    var sumTotalText: String? = null,
    var sumTotal: Double? = null,
    var litre: Double? = null,
    var priceFuel: Double? = null,
    var basePriceFuel: Double? = null,
    var priceId: String? = null,
    var discountStationPercent: Double? = null,
    var discountStationSumPaid: Double? = null,
    var sumPaidCard: Double? = null,
    var fuel: Fuel? = null,
    var saleType: String? = null,
    var saleText: String? = null,
    var saleTextColor: String? = null,
    var saleStrikeThrough: Boolean? = null,
    var selected: Boolean = false,
    var discount: DiscountOffer? = null,
    val buttonStyle: DiscountOfferButtonStyle = DiscountOfferButtonStyle.None,
    val split: Split.Offer? = null,
    private val currencySymbol: String? = null
) : Serializable {

    /**
     * JSON "yandexPlusPayment" maps to YandexPlus and "none" to None, which also carries the
     * DefaultValue annotation.
     */
    enum class DiscountOfferButtonStyle {
        @JsonName("yandexPlusPayment") YandexPlus,
        @DefaultValue @JsonName("none") None
    }

    // Case-insensitive match of the offer's sale type against the given type's name.
    private fun isSaleType(saleType: SaleType): Boolean = if (!this.saleType.isNullOrEmpty()) {
        // Locale.ROOT keeps case folding locale-independent, so a saleType of "SALE" lowercases to
        // "sale" and matches Sale.
        TextUtils.equals(
            saleType.name.lowercase(Locale.ROOT),
            this.saleType?.lowercase(Locale.ROOT)
        )
    } else {
        // A null or empty saleType never matches any type.
        false
    }

    /**
     * True only when saleType matches Sale, ignoring case.
     */
    val isSaleType: Boolean
        get() = isSaleType(SaleType.Sale)

    /**
     * Returns the private currency symbol, which may be null.
     */
    fun currencySymbol() = currencySymbol

}
