package paymentflags

import paymentmethods.PaymentMethodsOptions

/** The card choice's options from the pay UI's payment-methods flag: whether a new card may be added. */
fun mapPaymentMethodsFlag(canAddCard: Boolean) = PaymentMethodsOptions(canAddCard)
