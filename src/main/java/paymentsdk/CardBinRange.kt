package paymentsdk

/** A range of card BINs, from its first BIN. */
class CardBinRange(val lowerBound: Int)
