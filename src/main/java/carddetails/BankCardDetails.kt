package carddetails

/** A card's secrets as the server shows them. */
data class BankCardDetails(val number: String, val cvv: String)
