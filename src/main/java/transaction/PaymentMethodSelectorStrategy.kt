package transaction

/** How a payment method is picked for a transaction. */
enum class PaymentMethodSelectorStrategy { DEFAULT }

/** The backend's transactions api (offers and payments in one transaction). */
interface TransactionApi
