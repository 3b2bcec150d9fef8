package cards

/** A card's kind as its first digits show it: the payment system's name and the security code's length. */
data class CardType(val paymentSystem: String, val cvnLength: Int)
