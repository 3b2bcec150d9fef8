package screens

/** Makes the cashback feature's screens. */
interface CashbackScreenFactory {
    /** The categories of promo [promoId] of agreement [agreementId]. */
    fun categoriesScreen(agreementId: String, promoId: String): navigation.Screen
}
