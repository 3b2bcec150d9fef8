/*
 * Holds the serializable arguments for the discounts screen: an ordered list of actions and an
 * optional screen type. The secondary constructor builds that list from an optional discount id
 * and promo code, with the discount action first.
 */
package ru.elranor.android.sdk.navigator.view.views.discounts

import java.io.Serializable
import java.util.ArrayList

data class DiscountsScreenArguments(
    val actions: List<Action>,
    val screenType: Type?
) : Serializable {

    constructor(
        discountId: String?,
        promoCode: String?,
        screenType: Type?
    ) : this(
        actions = ArrayList<Action>().apply {
            // For example, discountId "  " with promoCode "X" gives only [OpenPromoCode("X")].
            if (discountId != null) {
                // Blank discount ids are skipped
                discountId.takeIf { it.isNotBlank() }?.let { id ->
                    add(Action.OpenDiscount(id))
                }
            }
            // An empty promo code is still added, unlike a blank discount id.
            if (promoCode != null) {
                add(Action.OpenPromoCode(promoCode))
            }
        },
        screenType = screenType
    )

    sealed class Action : Serializable {
        data class OpenDiscount(val id: String) : Action()

        data class OpenPromoCode(val preFilled: String? = null) : Action()
    }

    enum class Type(val typeName: String) {
        LoyaltyCards("loyalty"),
        Promo("promo"),
        PromoAndLoyaltyCards("all")
    }
}
