package cardform

import cardtek.masterpass.attributes.MasterPassEditText

/**
 * A card to add to the wallet. Number and CVV stay in the SDK's secure fields; [expiryDate] is
 * MMYY.
 */
class CardForm(
    val cardNumber: MasterPassEditText,
    val expiryDate: String,
    val cvv: MasterPassEditText,
    val cardHolderName: String?,
    val cardAlias: String,
    val phoneNumber: String?,
    val actionType: String? = null,
)
